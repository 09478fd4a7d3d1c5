/*
 * Stand-in: the value RetrofitClientTT.handleBuilder passes to its OkHttp builder hook, under its
 * hidden name. It carries nothing.
 */
package u7c72u8836u9c45u77e1.u7229u98b1.u8836u9c45u9f15.u8836u9c45u9f15.u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e.u8836u9c45u9f15

@Suppress("ClassName", "FunctionName")
object 糴蠶竈颱癵籲鼕癵簾 {
    fun 蠶鱅鼕(): Any? = null
}

/*
 * Stand-in: the theme provider that TTBaseActivity.onCreate calls under a hidden name. It returns
 * the app's manifest theme, R.style.AppTheme.
 */
package u7c72u8836u9c45u77e1.u7229u98b1.u8836u9c45u9f15.u8836u9c45u9f15.u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e

import com.wx.alarm.ontime.R

@Suppress("ClassName", "FunctionName")
object u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e {
    fun 蠶鱅鼕(): Int = R.style.AppTheme
}

package com.wx.alarm.ontime.util

/**
 * Numbers written in Chinese numerals.
 */
object FormatTest {
    private val digits = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")
    private val units = arrayOf("", "十", "百", "千")

    /**
     * A whole number from 0 to 99999999 in Chinese numerals, e.g. 4718 -> "四千七百一十八",
     * 2005 -> "二千零五", 10 -> "十", 120000 -> "十二万".
     */
    fun foematInteger(num: Int): String {
        if (num == 0) {
            return digits[0]
        }
        val high = num / 10000
        val low = num % 10000
        var text = ""
        if (high > 0) {
            text = under10000(high) + "万"
            if (low in 1..999) {
                text += digits[0]
            }
        }
        if (low > 0) {
            text += under10000(low)
        }
        // 一十 at the head reads 十, as in 十二 and 十二万.
        return if (text.startsWith("一十")) text.substring(1) else text
    }

    private fun under10000(num: Int): String {
        val text = StringBuilder()
        var zero = false
        for (place in 3 downTo 0) {
            val digit = num / pow10(place) % 10
            if (digit == 0) {
                zero = text.isNotEmpty()
            } else {
                if (zero) {
                    text.append(digits[0])
                    zero = false
                }
                text.append(digits[digit]).append(units[place])
            }
        }
        return text.toString()
    }

    private fun pow10(n: Int): Int {
        var result = 1
        repeat(n) { result *= 10 }
        return result
    }
}

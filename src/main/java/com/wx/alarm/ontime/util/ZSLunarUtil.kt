package com.wx.alarm.ontime.util

import com.nlf.calendar.Solar

/**
 * Gregorian to lunar dates, by com.nlf.calendar.
 */
object ZSLunarUtil {
    /**
     * The lunar month and day of a Gregorian date (month 1-based), e.g. 2021-2-12 -> ["正月", "初一"];
     * a leap month reads "闰四月".
     */
    fun solarToLunar(year: Int, month: Int, day: Int): Array<String> {
        val lunar = Solar.fromYmd(year, month, day).lunar
        return arrayOf(lunar.monthInChinese + "月", lunar.dayInChinese)
    }
}

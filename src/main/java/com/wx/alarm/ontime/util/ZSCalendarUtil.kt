/*
 * Gives today's date by the device clock and time zone.
 */
package com.wx.alarm.ontime.util

import java.util.Calendar

object ZSCalendarUtil {
    /** Today as [year, month (1-based), day]. */
    fun getCurrentDate(): IntArray {
        val calendar = Calendar.getInstance()
        // Calendar months start at 0, hence the + 1.
        return intArrayOf(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])
    }
}

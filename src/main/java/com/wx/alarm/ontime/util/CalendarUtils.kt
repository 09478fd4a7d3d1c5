package com.wx.alarm.ontime.util

import java.util.Calendar

/**
 * Week and month figures of the Gregorian calendar; months are 1-based.
 */
object CalendarUtils {
    /** The week of the year a date falls in, weeks starting on Monday (ISO 8601). */
    fun getNumberWeek(year: Int, month: Int, day: Int): Int {
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        calendar.minimalDaysInFirstWeek = 4
        calendar.clear()
        calendar.set(year, month - 1, day)
        return calendar[Calendar.WEEK_OF_YEAR]
    }

    /** The number of days in the month, which is also its last day. */
    fun getLastDayOfMonth(year: Int, month: Int): Int {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, month - 1, 1)
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }
}

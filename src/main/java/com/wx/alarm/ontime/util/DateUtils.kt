package com.wx.alarm.ontime.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Dates as text and as day numbers, in the device's time zone.
 */
object DateUtils {
    private val weekNames = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    /** Parses text such as "2021-3-7" with a SimpleDateFormat pattern such as "yyyy-MM-dd". */
    fun strToDate(str: String, pattern: String): Date = SimpleDateFormat(pattern).parse(str)!!

    fun dateToStr(date: Date, pattern: String): String = SimpleDateFormat(pattern).format(date)

    fun toLocaleString(date: Date, pattern: String): String = dateToStr(date, pattern)

    /** The day a date falls on, counted in days from 1970-01-01; 0 for no date. */
    fun getDayInt(date: Date?): Int {
        if (date == null) {
            return 0
        }
        val calendar = Calendar.getInstance()
        calendar.time = date
        val utc = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))
        utc.clear()
        utc.set(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
        return TimeUnit.MILLISECONDS.toDays(utc.timeInMillis).toInt()
    }

    /** Days from start to end: 1 when end is the next day, negative when it is earlier. */
    fun getIntervalDaysByDate(start: Date?, end: Date): Int = getDayInt(end) - getDayInt(start)

    /** The weekday of a date (month 1-based) as "周一" … "周日". */
    fun getWeek(year: Int, month: Int, day: Int): String {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, month - 1, day)
        return weekNames[calendar[Calendar.DAY_OF_WEEK] - 1]
    }
}

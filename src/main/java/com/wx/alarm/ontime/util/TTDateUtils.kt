package com.wx.alarm.ontime.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Date checks and counts for alarms, schedules, birthdays and commemoration days. Dates come as
 * "y-M-d" and times as "y-M-d H:m", in the device's time zone.
 */
object TTDateUtils {
    private const val DAY_PATTERN = "yyyy-MM-dd"
    private const val TIME_PATTERN = "yyyy-MM-dd HH:mm"
    private val zodiacs = arrayOf("鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪")

    private fun parse(str: String, pattern: String): Date =
        SimpleDateFormat(pattern).parse(str.trim().replace(Regex("\\s+"), " "))!!

    /** The time plus the given seconds (minus for earlier). */
    fun addTime(time: String, seconds: Int): Date = Date(parse(time, TIME_PATTERN).time + seconds * 1000L)

    /** Calendar days from start to end (end - start), whatever their times of day. */
    fun differentDays(start: Date, end: Date): Int = DateUtils.getDayInt(end) - DateUtils.getDayInt(start)

    /** Whether now lies between start and end, both included. */
    fun isEffectiveDate(now: Date, start: Date, end: Date): Boolean = !now.before(start) && !now.after(end)

    /** Whether the date is today or before it. */
    fun isBeforeDate(date: String): Boolean =
        DateUtils.getDayInt(parse(date, DAY_PATTERN)) <= DateUtils.getDayInt(Date())

    /** Whether the time has come: it is now or before now (to the minute). */
    fun isBeforeAndEqual(time: String): Boolean = currentDate(time) >= 0

    /** Whether the time is still to come: it is now or after now (to the minute). */
    fun isAfterAndEqual(time: String): Boolean = currentDate(time) <= 0

    /** Whole minutes from the time to now; negative while the time is still ahead. */
    fun currentDate(time: String): Long {
        val now = Calendar.getInstance()
        now.set(Calendar.SECOND, 0)
        now.set(Calendar.MILLISECOND, 0)
        return (now.timeInMillis - parse(time, TIME_PATTERN).time) / 60000
    }

    /** Days from today to the next time the date's month and day come round; 0 when it is today. */
    fun getBirthDay(date: String): Int {
        val birth = Calendar.getInstance()
        birth.time = parse(date, DAY_PATTERN)
        val today = DateUtils.getDayInt(Date())
        val year = Calendar.getInstance()[Calendar.YEAR]
        var next = dayInYear(year, birth)
        if (next < today) {
            next = dayInYear(year + 1, birth)
        }
        return next - today
    }

    private fun dayInYear(year: Int, date: Calendar): Int {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, date[Calendar.MONTH], date[Calendar.DAY_OF_MONTH])
        return DateUtils.getDayInt(calendar.time)
    }

    /** The Chinese zodiac animal of a year, e.g. 2020 -> "鼠". */
    fun chineseZodiac(year: Int): String = zodiacs[(year - 2020).mod(12)]

    /** The star sign of a month (1-based) and day, e.g. 3, 21 -> "白羊座". */
    fun star(month: Int, day: Int): String {
        val names = arrayOf(
            "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"
        )
        // The first day of each sign, from January's 水瓶座 on.
        val firstDays = intArrayOf(20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22)
        return if (day < firstDays[month - 1]) names[month - 1] else names[month]
    }
}

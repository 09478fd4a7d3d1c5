package com.wx.alarm.ontime.ui.alarm.util

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

/**
 * Clock arithmetic for the lists and the dials. Dial angles are degrees clockwise from the top:
 * on the time dial a full turn is 24 hours (4 minutes a degree), on the minute dial 60 minutes
 * (10 seconds a degree).
 */
object TimeUtils {
    private val weekNames = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    /** Seconds since local midnight. */
    fun getPassedSeconds(): Int {
        val calendar = Calendar.getInstance()
        return calendar[Calendar.HOUR_OF_DAY] * 3600 + calendar[Calendar.MINUTE] * 60 + calendar[Calendar.SECOND]
    }

    /** "HH:mm" of a count of seconds, taken within its day. */
    fun getFormattedTime(seconds: Int): String {
        val daySeconds = seconds.mod(86400)
        return String.format(Locale.ROOT, "%02d:%02d", daySeconds / 3600, daySeconds % 3600 / 60)
    }

    fun getFloatAngle(hour: Int, minute: Int): Float = (hour * 60 + minute) % 1440 / 4f

    /**
     * "H:M" of an angle on the time dial; isAutoFix rounds it to whole five minutes.
     */
    fun getAngleToTime(angle: Float, isAutoFix: Boolean): String {
        var minutes = (angle * 4).roundToInt()
        if (isAutoFix) {
            minutes = (minutes / 5f).roundToInt() * 5
        }
        minutes = minutes.mod(1440)
        return "${minutes / 60}:${minutes % 60}"
    }

    fun getMinuteFloatAngle(minute: Int, second: Int): Float = (minute * 60 + second) / 10f

    /** "M:S" of an angle on the minute dial, from 0:0 to 60:0. */
    fun getMinuteAngleToTime(angle: Float): String {
        val seconds = (angle * 10).roundToInt().coerceIn(0, 3600)
        return "${seconds / 60}:${seconds % 60}"
    }

    /** A stopwatch time in milliseconds as "mm:ss.SS", with "H:" ahead from one hour on. */
    fun formatStopwatchTime(millis: Long): String {
        val hours = millis / 3600000
        val minutes = millis / 60000 % 60
        val seconds = millis / 1000 % 60
        val hundredths = millis / 10 % 100
        val time = String.format(Locale.ROOT, "%02d:%02d.%02d", minutes, seconds, hundredths)
        return if (hours > 0) "$hours:$time" else time
    }

    /** The time now in a time zone, as "HH:mm". */
    fun getZonesTime(zoneName: String): String {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(zoneName))
        return String.format(Locale.ROOT, "%02d:%02d", calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE])
    }

    /** The date now in a time zone, as "M月d日-周X". */
    fun getFormattedDate(zoneName: String): String {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(zoneName))
        return "${calendar[Calendar.MONTH] + 1}月${calendar[Calendar.DAY_OF_MONTH]}日-" +
                weekNames[calendar[Calendar.DAY_OF_WEEK] - 1]
    }
}

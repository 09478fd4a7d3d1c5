package com.wx.alarm.ontime.ui.alarm.util

import java.util.Locale

object UnitUtils {
    /** The snooze minutes a delay bar's progress stands for: the progress, but at least 5. */
    fun getDelayMinute(progress: Int): Int = if (progress < 5) 5 else progress

    /** A count in units of 万 (ten thousand) with one decimal, e.g. 123456 -> "12.3". */
    fun getNumberWan(count: Int): String = String.format(Locale.ROOT, "%.1f", count / 10000.0)
}

package com.wx.alarm.ontime.ui.alarm.stopwatch.bean

/**
 * One stopwatch lap: its number, its own time and the total time at its end, in milliseconds.
 */
data class Lap(val id: Int, val lapTime: Long, val totalTime: Long)

package com.wx.alarm.ontime.ui.alarm.timer.bean

/**
 * A saved countdown: its label and its length in seconds.
 */
data class Timer(val id: Int, val label: String, val timerTime: Int)

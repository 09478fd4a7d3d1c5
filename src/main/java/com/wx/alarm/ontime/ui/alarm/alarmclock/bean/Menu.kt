package com.wx.alarm.ontime.ui.alarm.alarmclock.bean

/**
 * A drawer menu row: its name and its icon's resource id.
 */
data class Menu(val name: String, val resource: Int)

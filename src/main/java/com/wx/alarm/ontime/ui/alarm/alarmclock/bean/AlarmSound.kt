package com.wx.alarm.ontime.ui.alarm.alarmclock.bean

/**
 * A ring the user can pick: its title and the sound's uri (a system ringtone or a file).
 */
data class AlarmSound(val id: Int, val title: String, val uri: String)

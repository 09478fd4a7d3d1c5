package com.wx.alarm.ontime.ui.alarm.alarmclock.interfaces

/**
 * Told by the alarm screens that an alarm was saved ("add_alarm") or deleted ("delete_alarm").
 */
interface EditAlarmInterface {
    fun edit(status: String)
}

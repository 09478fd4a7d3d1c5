package com.wx.alarm.ontime.ui.alarm.alarmclock.interfaces

import com.wx.alarm.ontime.ui.alarm.alarmclock.bean.Alarm

/**
 * Told by the alarm list that a row's switch turned the alarm on or off.
 */
interface ToggleAlarmInterface {
    fun alarmToggled(alarm: Alarm)
}

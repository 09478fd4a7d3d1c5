package com.wx.alarm.ontime.ui.alarm.util

import com.wx.alarm.ontime.ui.alarm.alarmclock.bean.Alarm
import com.wx.alarm.ontime.util.TTMmkvUtil

/**
 * The saved alarms. Inserting or updating an alarm whose id is already saved replaces it.
 */
object AlarmClockUtils {
    private const val KEY = "alarm_list"

    fun getAlarmList(): ArrayList<Alarm> = loadList(KEY)

    /** The saved alarm with this id, or a new one when none is saved. */
    fun getAlarmOrNew(id: Int): Alarm = getAlarmList().firstOrNull { it.id == id } ?: Config.createNewAlarm()

    fun insertAlarm(alarm: Alarm) = putById(KEY, alarm) { it.id }

    fun updateAlarm(alarm: Alarm) = putById(KEY, alarm) { it.id }

    fun deleteAlarmList(alarm: Alarm) = removeById<Alarm>(KEY, alarm.id) { it.id }

    fun clearAlarm() = TTMmkvUtil.set(KEY, null as String?)
}

package com.wx.alarm.ontime.bean

import java.io.Serializable

/**
 * One reminder of a schedule. type 1 is no reminder, 2..8 a fixed one whose data is the minutes
 * before the start (0, 5, 10, 30, 60, 1440, 4320), 9 a custom one: data counted in customType units
 * (1 minutes, 2 hours, 3 days).
 */
data class RemindSettingBean(var type: Int, var data: Int, var customType: Int = 0) : Serializable

package com.wx.alarm.ontime.ui.alarm.worldtime.model

/**
 * A world clock: the time zone id (zoneName), the name shown (nickName) and the name's pinyin.
 */
data class CityItem(val id: Int, val zoneName: String, val nickName: String, val pinyin: String)

package com.wx.alarm.ontime.bean

/**
 * The almanac of one two-hour period: its stem (gan) and branch (hour), 吉/凶 (type), the time
 * range, the clash text and the four gods' directions, with the period's 宜 (yi) and 忌 (ji).
 */
data class TimeParameterBean(
    var gan: String,
    var hour: String,
    var type: String,
    var time: String,
    var chongType: String,
    var cs: String,
    var xs: String,
    var fs: String,
    var yg: String,
    var yi: List<String>?,
    var ji: List<String>?
)

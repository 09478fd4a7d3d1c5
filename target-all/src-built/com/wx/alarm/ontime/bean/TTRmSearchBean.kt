package com.wx.alarm.ontime.bean

/**
 * The ring server's hot search words.
 */
class TTRmSearchBean(val data: List<String>?)

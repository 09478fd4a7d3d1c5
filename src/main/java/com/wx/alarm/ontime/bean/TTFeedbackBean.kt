package com.wx.alarm.ontime.bean

/**
 * The body of a feedback post: the message the user typed on the feedback screen.
 */
class TTFeedbackBean(val content: String)

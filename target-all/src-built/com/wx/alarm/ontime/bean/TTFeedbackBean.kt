package com.wx.alarm.ontime.bean

class TTFeedbackBean

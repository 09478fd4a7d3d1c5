package com.wx.alarm.ontime.service

/**
 * Singleton with no state or members of its own.
 */
object TimerStopService

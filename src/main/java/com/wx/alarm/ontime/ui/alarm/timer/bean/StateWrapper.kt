package com.wx.alarm.ontime.ui.alarm.timer.bean

/**
 * Holds the timer state Config keeps as JSON.
 */
data class StateWrapper(val state: TimerState)

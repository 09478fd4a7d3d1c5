package com.wx.alarm.ontime.ui.alarm.timer.bean

/**
 * The countdown's states and the requests posted on EventBus. TimerActivity posts Start, Pause,
 * Idle (stop) and Finished; the countdown answers with Running and Paused (tick = seconds left)
 * and Finish when it reaches zero. Config.timerState keeps the last state.
 */
sealed class TimerState {
    object Idle : TimerState()
    data class Start(val tick: Int) : TimerState()
    data class Running(val tick: Int) : TimerState()
    data class Pause(val tick: Int) : TimerState()
    data class Paused(val tick: Int) : TimerState()
    object Finish : TimerState()
    object Finished : TimerState()
}

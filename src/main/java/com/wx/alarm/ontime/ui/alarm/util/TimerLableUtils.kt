package com.wx.alarm.ontime.ui.alarm.util

import com.wx.alarm.ontime.ui.alarm.timer.bean.Timer
import com.wx.alarm.ontime.util.TTMmkvUtil

/**
 * The saved countdowns. Inserting one whose id is already saved replaces it.
 */
object TimerLableUtils {
    private const val KEY = "timer_list"

    fun getTimerList(): ArrayList<Timer> = loadList(KEY)

    fun getTimerWithId(id: Int): Timer? = getTimerList().firstOrNull { it.id == id }

    fun insertTimer(timer: Timer) = putById(KEY, timer) { it.id }

    fun deleteTimerList(id: Int) = removeById<Timer>(KEY, id) { it.id }

    fun clearTimer() = TTMmkvUtil.set(KEY, null as String?)
}

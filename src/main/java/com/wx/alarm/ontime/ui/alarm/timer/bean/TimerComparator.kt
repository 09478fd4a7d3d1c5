package com.wx.alarm.ontime.ui.alarm.timer.bean

/**
 * Orders saved countdowns by id, so the preset ones come first and the others in the order they
 * were made.
 */
class TimerComparator : Comparator<Timer> {
    override fun compare(o1: Timer, o2: Timer): Int = o1.id.compareTo(o2.id)
}

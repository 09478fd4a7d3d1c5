package com.wx.alarm.ontime.util

import android.os.SystemClock
import android.view.View

/**
 * Click helpers.
 */
object TTRxUtils {
    /** Clicks closer than this to the last one taken are dropped. */
    private const val WINDOW_MS = 1000L

    fun interface OnEvent {
        fun onEventClick()
    }

    /**
     * Calls onEvent for a click on view, but drops the clicks that follow it within one second, so
     * a double tap does not open a screen or save twice.
     */
    fun doubleClick(view: View, onEvent: OnEvent) {
        var last: Long? = null
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            val previous = last
            if (previous == null || now - previous >= WINDOW_MS) {
                last = now
                onEvent.onEventClick()
            }
        }
    }
}

package com.wx.alarm.ontime.util

import android.util.Log

/**
 * The app's log, under one tag.
 */
object TTLogUtils {
    private const val TAG = "TTLog"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}

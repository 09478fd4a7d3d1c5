/*
 * Shows short or long toasts through the application context, so callers need no activity.
 */
package com.wx.alarm.ontime.util

import android.widget.Toast
import com.wx.alarm.ontime.ttapp.TTMyApplication

/**
 * Toasts shown with the application context.
 */
object TTToastUtils {
    fun showShort(text: CharSequence) {
        Toast.makeText(TTMyApplication.CONTEXT, text, Toast.LENGTH_SHORT).show()
    }

    fun showLong(text: CharSequence) {
        Toast.makeText(TTMyApplication.CONTEXT, text, Toast.LENGTH_LONG).show()
    }
}

/*
 * Converts dp to pixels by the system display density.
 */
package com.wx.alarm.ontime.util

import android.content.res.Resources

object TTSizeUtils {
    /** dp to pixels, rounded. */
    fun dp2px(dpValue: Float): Int =
        (dpValue * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}

package com.wx.alarm.ontime.util

import android.content.Context
import androidx.core.app.NotificationManagerCompat

object TTNotificationsUtils {
    /** Whether the user lets this app post notifications. */
    fun areNotificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()
}

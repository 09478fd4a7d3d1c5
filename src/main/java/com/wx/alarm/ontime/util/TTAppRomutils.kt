package com.wx.alarm.ontime.util

import android.app.ActivityManager
import android.content.Context

object TTAppRomutils {
    /** Whether this app's process runs in the foreground (the user sees one of its screens). */
    fun appOnForeground(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes = manager.runningAppProcesses ?: return false
        return processes.any {
            it.processName == context.packageName &&
                    it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }
}

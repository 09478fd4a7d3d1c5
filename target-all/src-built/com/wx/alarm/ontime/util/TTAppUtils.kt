package com.wx.alarm.ontime.util

import com.wx.alarm.ontime.ttapp.TTMyApplication

object TTAppUtils {
    /**
     * The versionName of the installed package, "" when it has none.
     */
    fun getAppVersionName(): String {
        val context = TTMyApplication.CONTEXT
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}

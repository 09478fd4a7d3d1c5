package com.wx.alarm.ontime.util

import android.os.Build

object TTDeviceUtils {
    fun getManufacturer(): String = Build.MANUFACTURER
}

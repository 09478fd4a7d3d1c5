/*
 * Checks the default network's connection state through ConnectivityManager.
 */
package com.wx.alarm.ontime.util

import android.content.Context
import android.net.ConnectivityManager
import com.wx.alarm.ontime.ttapp.TTMyApplication

/**
 * Whether the device has a connected network.
 */
@Suppress("DEPRECATION")
fun isInternetAvailable(): Boolean {
    // No manager or no active network counts as offline.
    val manager = TTMyApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    return manager?.activeNetworkInfo?.isConnected == true
}

package com.wx.alarm.ontime.util

import android.content.Context
import android.content.SharedPreferences
import com.wx.alarm.ontime.ttapp.TTMyApplication

/**
 * The app's key-value store, kept in SharedPreferences ("mmkv").
 */
object TTMmkvUtil {
    private val prefs: SharedPreferences
        get() = TTMyApplication.CONTEXT.getSharedPreferences("mmkv", Context.MODE_PRIVATE)

    fun set(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun set(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun set(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun setInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getString(key: String): String? = prefs.getString(key, null)

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)
}

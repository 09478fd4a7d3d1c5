package com.wx.alarm.ontime.util

import android.content.Context
import android.content.SharedPreferences
import com.wx.alarm.ontime.ttapp.TTMyApplication

/**
 * SharedPreferences by file name; getInstance() is the default file.
 */
class TTSPUtils private constructor(name: String) {
    private val sp: SharedPreferences =
        TTMyApplication.CONTEXT.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun put(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun getBoolean(key: String, defValue: Boolean): Boolean = sp.getBoolean(key, defValue)

    companion object {
        fun getInstance(): TTSPUtils = getInstance("spUtils")

        fun getInstance(name: String): TTSPUtils = TTSPUtils(name)
    }
}

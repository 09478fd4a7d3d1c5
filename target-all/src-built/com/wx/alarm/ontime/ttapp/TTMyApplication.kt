package com.wx.alarm.ontime.ttapp

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

/**
 * Keeps the application context for the code that has no context of its own (Config, the utils).
 */
class TTMyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        CONTEXT = applicationContext
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var CONTEXT: Context
    }
}

package com.wx.alarm.ontime.ui.home

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class EmptyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opens the system settings screen, then closes itself so it shows nothing of its own.
        startActivity(Intent("android.settings.SETTINGS"))
        finish()
    }
}

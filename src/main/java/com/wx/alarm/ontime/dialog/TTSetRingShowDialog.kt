package com.wx.alarm.ontime.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View

import com.wx.alarm.ontime.R

/**
 * Tells the user that the downloaded ring is now the alarm's ring.
 */
class TTSetRingShowDialog(activity: Activity) : Dialog(activity, R.style.MyDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_set_ring_show)
        findViewById<View>(R.id.set_ring_show_sure).setOnClickListener { dismiss() }
    }
}

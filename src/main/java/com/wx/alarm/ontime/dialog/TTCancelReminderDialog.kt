/*
 * Shows the caller's message with two buttons, each dismissing the dialog and then reporting to
 * the listener registered with setOpenListen. Both choices are reported, so the caller learns of a
 * refusal as well as of a request to open settings.
 */
package com.wx.alarm.ontime.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.wx.alarm.ontime.R

/**
 * Shown when a permission was denied: cancel() goes on without it, open() leads to the settings.
 */
class TTCancelReminderDialog(activity: Activity, private val message: String) :
    Dialog(activity, R.style.MyDialog) {

    /**
     * Stays null if setOpenListen is never called, and both buttons then only close.
     */
    private var openListen: Linsten? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_cancel_reminder)
        findViewById<TextView>(R.id.cancel_reminder_message).text = message
        findViewById<View>(R.id.cancel_reminder_cancel).setOnClickListener {
            dismiss()
            openListen?.cancel()
        }
        findViewById<View>(R.id.cancel_reminder_open).setOnClickListener {
            dismiss()
            openListen?.open()
        }
    }

    fun setOpenListen(listen: Linsten) {
        openListen = listen
    }

    interface Linsten {
        fun cancel()
        fun open()
    }
}

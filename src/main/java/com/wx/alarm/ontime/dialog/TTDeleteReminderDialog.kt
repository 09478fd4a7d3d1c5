/*
 * Displays the caller's message; cancel just dismisses, while confirm dismisses and then fires the
 * single callback. Linsten is a fun interface, so Kotlin callers can pass a lambda to setSuListen.
 */
package com.wx.alarm.ontime.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.wx.alarm.ontime.R

/**
 * Asks before a delete; the listener runs only when the user confirms.
 */
class TTDeleteReminderDialog(context: Context, private val message: String) :
    Dialog(context, R.style.MyDialog) {

    private var listen: Linsten? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_delete_reminder)
        findViewById<TextView>(R.id.delete_reminder_message).text = message
        findViewById<View>(R.id.delete_reminder_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.delete_reminder_sure).setOnClickListener {
            dismiss()
            // Skipped when no listener was set, so confirming then only closes.
            listen?.onClick()
        }
    }

    fun setSuListen(listen: Linsten) {
        this.listen = listen
    }

    fun interface Linsten {
        fun onClick()
    }
}

/*
 * Shares the dialog_sign_out layout and wiring with ReminderSettingDialog, differing only in its
 * message. Cancel just dismisses, while confirm dismisses before calling sure(), so the caller can
 * leave its screen after the dialog has started closing.
 */
package com.wx.alarm.ontime.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.wx.alarm.ontime.R

/**
 * Asks before the add screen is left without saving; sure() lets the caller close it.
 */
class AddSignOutDialog(activity: Activity) : Dialog(activity, R.style.PopDialog) {

    private var listener: OnSelectButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sign_out)
        findViewById<TextView>(R.id.sign_out_message).text = "内容尚未保存，确定要退出吗？"
        findViewById<View>(R.id.sign_out_cancel).setOnClickListener { dismiss() }
        // Without a listener this button only closes the dialog.
        findViewById<View>(R.id.sign_out_sure).setOnClickListener {
            dismiss()
            listener?.sure()
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        fun sure()
    }
}

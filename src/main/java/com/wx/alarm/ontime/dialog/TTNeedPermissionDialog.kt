/*
 * A fixed-text layout with two buttons: cancel only closes, while open closes and then calls the
 * listener's open(), so the caller starts the permission screen as the dialog goes away.
 */
package com.wx.alarm.ontime.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View

import com.wx.alarm.ontime.R

/**
 * Explains that the alarm needs the phone's permissions; open() leads to the permission screen.
 */
class TTNeedPermissionDialog(activity: Activity) : Dialog(activity, R.style.MyDialog) {

    /**
     * Null until setOnSelectButtonListener is called; open then does nothing but close.
     */
    private var listener: OnSelectButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_need_permission)
        findViewById<View>(R.id.need_permission_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.need_permission_open).setOnClickListener {
            dismiss()
            listener?.open()
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        fun open()
    }
}

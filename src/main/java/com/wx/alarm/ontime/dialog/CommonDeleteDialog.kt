/*
 * Centered, non-cancelable confirmation dialog that shows a caller-supplied message and reports
 * confirmation through OnSelectButtonListener.sure.
 */
package com.wx.alarm.ontime.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.wx.alarm.ontime.R

/**
 * context is force-unwrapped for the Dialog super call, so passing null throws at construction.
 */
class CommonDeleteDialog(context: Context?, private val message: String) :
    Dialog(context!!, R.style.PopDialog) {

    var listener: OnSelectButtonListener? = null

    private fun initView() {
        findViewById<View>(R.id.delete_cancel).setOnClickListener(ClickListener())
        findViewById<View>(R.id.textView_right).setOnClickListener(ClickListener())
        findViewById<View>(R.id.delete_sure).setOnClickListener(ClickListener())
        val content: TextView = findViewById<TextView>(R.id.tv_common_delete_content)
        // initView runs from onCreate after setContentView, so the message is applied to the
        // inflated layout when the dialog is first created.
        content.text = message
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common_delete)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        initView()
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    inner class ClickListener : View.OnClickListener {
        @SuppressLint("NonConstantResourceId")
        override fun onClick(view: View) {
            when (view.id) {
                // Both the cancel button and textView_right only close the dialog, without
                // notifying the listener.
                R.id.delete_cancel, R.id.textView_right -> dismiss()
                // sure is called before dismiss, and only if a listener was set; the dialog closes
                // either way.
                R.id.delete_sure -> {
                    if (listener != null) {
                        listener!!.sure()
                    }
                    dismiss()
                }
                else -> {

                }
            }
        }
    }

    interface OnSelectButtonListener {
        fun sure()
    }
}

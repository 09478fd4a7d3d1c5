/*
 * Prefills the input with the current label and returns the trimmed text on confirm; cancel leaves
 * the label untouched because it never calls the listener.
 */
package com.wx.alarm.ontime.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText

import com.wx.alarm.ontime.R

/**
 * Edits an alarm's label. sure() gets the typed text; the callers keep the old label when it is
 * empty.
 */
class TTEditAlarmNameDialog(activity: Activity, private val label: String) :
    Dialog(activity, R.style.MyDialog) {

    private var listener: OnSelectButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_edit_alarm_name)
        val input = findViewById<EditText>(R.id.edit_alarm_name_input)
        input.setText(label)
        // Puts the cursor after the last character so that typing appends to the label.
        input.setSelection(label.length)
        findViewById<View>(R.id.edit_alarm_name_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.edit_alarm_name_sure).setOnClickListener {
            // Trimming means a label of only spaces reaches sure() as an empty string; sure() is
            // called before dismiss().
            listener?.sure(input.text.toString().trim())
            dismiss()
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        fun sure(name: String?)
    }
}

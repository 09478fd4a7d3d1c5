/*
 * Opens a date picker at the given date and returns the picked one through the listener,
 * converting between 1-based months and DatePicker's 0-based months on both ends.
 */
package com.wx.alarm.ontime.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.DatePicker

import com.wx.alarm.ontime.R

/**
 * Picks the begin date of an interval alarm. month is 1-based both in and out.
 */
class BeginSelectDateDialog(
    activity: Activity,
    private val year: Int,
    private val month: Int,
    private val day: Int
) : Dialog(activity, R.style.MyDialog) {

    private var listener: OnSelectButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_begin_select_date)
        val picker = findViewById<DatePicker>(R.id.begin_select_date_picker)
        // DatePicker months run 0 to 11, so a month of 3 (March) is passed in as 2.
        picker.updateDate(year, month - 1, day)
        findViewById<View>(R.id.begin_select_date_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.begin_select_date_sure).setOnClickListener {
            // sure() runs before dismiss() here; a picker month of 2 comes back to the caller as
            // 3.
            listener?.sure(picker.year, picker.month + 1, picker.dayOfMonth)
            dismiss()
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        fun sure(year: Int, month: Int, day: Int)
    }
}

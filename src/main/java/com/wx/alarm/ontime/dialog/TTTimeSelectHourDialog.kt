package com.wx.alarm.ontime.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View

import com.shawnlin.numberpicker.NumberPicker
import com.wx.alarm.ontime.R

/**
 * Picks an hour and a minute; minutes is the start time as minutes since midnight, and sure()
 * gets the picked time the same way (7:30 gives 450).
 */
class TTTimeSelectHourDialog(activity: Activity, private val minutes: Int) :
    Dialog(activity, R.style.MyDialog) {

    private var listener: OnSelectButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_time_select_hour)
        val hours = findViewById<NumberPicker>(R.id.time_select_hour_picker)
        val mins = findViewById<NumberPicker>(R.id.time_select_minute_picker)
        hours.value = minutes / 60 % 24
        mins.value = minutes % 60
        findViewById<View>(R.id.time_select_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.time_select_sure).setOnClickListener {
            listener?.sure(hours.value * 60 + mins.value)
            dismiss()
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        fun sure(min: Int)
    }
}

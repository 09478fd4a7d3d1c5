/*
 * Fills two wheels from a duration in seconds and recombines them on confirm, capping the minutes
 * at MAX_MINUTES, so the duration handed back is at most 59 minutes 59 seconds (3599). The window
 * is pinned to the bottom at full width, and sure() runs before dismiss().
 */
package com.wx.alarm.ontime.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.shawnlin.numberpicker.NumberPicker
import com.wx.alarm.ontime.R

/**
 * Bottom dialog with minute and second wheels, opened at the given duration (in seconds);
 * sure() hands back the picked duration in seconds.
 */
class TTTimeSelectMinuteDialog(context: Context, private val seconds: Int) :
    Dialog(context, R.style.BottomAlertDialog) {

    private var listener: OnSelectButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_time_select_minute)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val minutePicker = findViewById<NumberPicker>(R.id.np_time_select_minute)
        val secondPicker = findViewById<NumberPicker>(R.id.np_time_select_second)
        minutePicker.minValue = 0
        minutePicker.maxValue = MAX_MINUTES
        // A start of 4000 seconds would give 66 minutes, which is capped to 59, while the seconds
        // keep 4000 % 60 = 40, so the wheels show 59:40.
        minutePicker.value = (seconds / 60).coerceAtMost(MAX_MINUTES)
        secondPicker.minValue = 0
        secondPicker.maxValue = 59
        secondPicker.value = seconds % 60
        findViewById<View>(R.id.tv_time_select_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_time_select_sure).setOnClickListener {
            // Recombines the wheels as minutes × 60 + seconds, e.g. 2 and 15 give 135.
            listener?.sure(minutePicker.value * 60 + secondPicker.value)
            dismiss()
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        /** The picked duration in seconds. */
        fun sure(time: Int)
    }

    companion object {
        private const val MAX_MINUTES = 59
    }
}

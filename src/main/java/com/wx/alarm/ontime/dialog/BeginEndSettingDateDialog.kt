package com.wx.alarm.ontime.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker

import com.wx.alarm.ontime.R

import java.util.Calendar

/**
 * Picks the begin (mode 1) or the end (mode 2) date and time of a schedule; months are 1-based and
 * an end of all zeros means none. Mode 1 calls sure(true, …, clearEnd), clearEnd being true when
 * the new begin lies after the end that was set. Mode 2 calls sure(true, …) with the end picked, or
 * sure(false, …) when the end is cleared.
 */
class BeginEndSettingDateDialog(
    context: Context,
    private val mode: Int,
    private val beginYear: Int,
    private val beginMonth: Int,
    private val beginDay: Int,
    private val beginHour: Int,
    private val beginMinute: Int,
    private val endYear: Int,
    private val endMonth: Int,
    private val endDay: Int,
    private val endHour: Int,
    private val endMinute: Int
) : Dialog(context, R.style.BottomAlertDialog) {

    private var listener: OnSelectButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_begin_end_setting_date)
        window?.attributes = window?.attributes?.apply {
            gravity = Gravity.BOTTOM
            width = WindowManager.LayoutParams.MATCH_PARENT
        }
        val datePicker = findViewById<DatePicker>(R.id.begin_end_date_picker)
        val timePicker = findViewById<TimePicker>(R.id.begin_end_time_picker)
        timePicker.setIs24HourView(true)
        val hasEnd = endYear > 0 && endMonth > 0 && endDay > 0
        findViewById<TextView>(R.id.begin_end_title).text = if (mode == 1) "开始时间" else "结束时间"
        // The end picker starts from the end that is set, else from the begin.
        if (mode == 2 && hasEnd) {
            datePicker.updateDate(endYear, endMonth - 1, endDay)
            timePicker.currentHour = endHour
            timePicker.currentMinute = endMinute
        } else {
            datePicker.updateDate(beginYear, beginMonth - 1, beginDay)
            timePicker.currentHour = beginHour
            timePicker.currentMinute = beginMinute
        }
        val clear = findViewById<View>(R.id.begin_end_clear)
        clear.visibility = if (mode == 2) View.VISIBLE else View.GONE
        clear.setOnClickListener {
            dismiss()
            listener?.sure(false, 0, 0, 0, 0, 0, true)
        }
        findViewById<View>(R.id.begin_end_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.begin_end_sure).setOnClickListener {
            val year = datePicker.year
            val month = datePicker.month + 1
            val day = datePicker.dayOfMonth
            val hour = timePicker.currentHour
            val minute = timePicker.currentMinute
            val clearEnd = mode == 1 && hasEnd &&
                    millis(year, month, day, hour, minute) > millis(endYear, endMonth, endDay, endHour, endMinute)
            dismiss()
            listener?.sure(true, year, month, day, hour, minute, clearEnd)
        }
    }

    private fun millis(year: Int, month: Int, day: Int, hour: Int, minute: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.set(year, month - 1, day, hour, minute, 0)
        return calendar.timeInMillis
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        fun sure(isBegin: Boolean, year: Int, month: Int, day: Int, hour: Int, minute: Int, clearEnd: Boolean)
    }
}

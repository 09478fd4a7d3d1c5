package com.wx.alarm.ontime.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.wx.alarm.ontime.R

/**
 * Confirms switching the reminders of a repeating schedule. iSign is the switch as it stands
 * (true: the reminders are off); both buttons hand it back, and the caller flips it on sure().
 */
class ScheduleRepeatDialog(activity: Activity, private val iSign: Boolean) : Dialog(activity, R.style.PopDialog) {

    private var listener: OnSelectButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_schedule_repeat)
        findViewById<TextView>(R.id.schedule_repeat_message).text =
            if (iSign) "这是一个重复日程，确定要重新开启它的提醒吗？" else "这是一个重复日程，确定要关闭它以后的所有提醒吗？"
        findViewById<View>(R.id.schedule_repeat_cancel).setOnClickListener {
            dismiss()
            listener?.cancel(iSign)
        }
        findViewById<View>(R.id.schedule_repeat_sure).setOnClickListener {
            dismiss()
            listener?.sure(iSign)
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        fun cancel(iSign: Boolean)
        fun sure(iSign: Boolean)
    }
}

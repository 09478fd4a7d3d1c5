/*
 * Fills a tip dialog with the alarm's label and wires its two buttons to the listener set through
 * setOnSelectButtonListener. The confirm path writes the opt-out flag through TTMmkvUtil first,
 * then dismisses, then calls sure(), so the flag is already stored when the caller saves.
 */
package com.wx.alarm.ontime.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.util.TTMmkvUtil

/**
 * The tip shown before an alarm is saved: sure() saves, setting() opens the help. Ticking
 * "不再提示" stores "ddnz_alarm_tip_switch", and the add screens then save without this tip.
 */
class AddEditAlarmTipDialog(activity: Activity, private val label: String) :
    Dialog(activity, R.style.MyDialog) {

    /**
     * Null until setOnSelectButtonListener is called; the buttons then only store the flag or
     * close.
     */
    private var listener: OnSelectButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_add_edit_alarm_tip)
        findViewById<TextView>(R.id.alarm_tip_message).text =
            "「${label}」将按时响铃。为确保闹钟正常响铃，请允许应用后台运行、自启动并关闭省电限制。"
        findViewById<View>(R.id.alarm_tip_setting).setOnClickListener { listener?.setting() }
        findViewById<View>(R.id.alarm_tip_sure).setOnClickListener {
            // The flag is written only when ticked; leaving the box unticked never clears a stored
            // flag.
            if (findViewById<CheckBox>(R.id.alarm_tip_no_more).isChecked) {
                TTMmkvUtil.set("ddnz_alarm_tip_switch", "1")
            }
            dismiss()
            listener?.sure()
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        fun setting()
        fun sure()
    }
}

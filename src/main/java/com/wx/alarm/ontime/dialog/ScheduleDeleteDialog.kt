/*
 * A delete-confirmation dialog for a schedule that can only be closed through its own buttons.
 * When isRepeat is true it shows an extra message and a checkbox row, and submit stays disabled
 * until the box is checked. Submit calls the listener's sure() and then dismisses; cancel and
 * close just dismiss.
 */
package com.wx.alarm.ontime.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.wx.alarm.ontime.R

/**
 * context!! throws immediately if a null context is passed.
 */
class ScheduleDeleteDialog(context: Context?, private val isRepeat: Boolean = false) : Dialog(context!!, R.style.MyDialog) {
    private var scheduleDeleteTipSwitch: CheckBox? = null
    private var scheduleDeleteSubmit: TextView? = null
    var listener: OnSelectButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_schedule_delete)
        // With both set to false, back presses and outside touches are ignored, so only the
        // buttons can close it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val layoutParams = window!!.attributes
        layoutParams.gravity = Gravity.CENTER
        initView()
    }

    private fun initView() {
        scheduleDeleteTipSwitch = findViewById(R.id.schedule_delete_tip_switch)
        scheduleDeleteSubmit = findViewById(R.id.schedule_delete_submit)
        findViewById<View>(R.id.schedule_delete_cancel).setOnClickListener(ClickListener())
        findViewById<View>(R.id.schedule_delete_close).setOnClickListener(ClickListener())
        findViewById<View>(R.id.schedule_delete_submit).setOnClickListener(ClickListener())
        if (isRepeat) { // 重复日程需先勾选提示开关才能确定删除
            findViewById<TextView>(R.id.schedule_delete_content).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.schedule_delete_tip_switch_all).visibility = View.VISIBLE
            // In repeat mode, submit starts disabled until the checkbox below enables it.
            scheduleDeleteSubmit?.isEnabled = false
        } else {
            findViewById<TextView>(R.id.schedule_delete_content).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.schedule_delete_tip_switch_all).visibility = View.GONE
            scheduleDeleteSubmit?.isEnabled = true
        }
        // Submit's enabled state follows the checkbox; in non-repeat mode the row is hidden, so
        // submit stays enabled.
        scheduleDeleteTipSwitch?.setOnCheckedChangeListener { _, isChecked ->
            findViewById<TextView>(R.id.schedule_delete_submit)!!.isEnabled = isChecked
        }
    }

    //  监听事件
    inner class ClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.schedule_delete_cancel, R.id.schedule_delete_close -> {
                    dismiss()
                }
                R.id.schedule_delete_submit -> {
                    // With no listener set, submit neither notifies nor dismisses, and the
                    // non-cancellable dialog stays open.
                    if (listener != null) {
                        // Both the repeat and single cases call sure() and then dismiss.
                        if (isRepeat) {
                            listener!!.sure()
                            dismiss()
                        } else {
                            listener!!.sure()
                            dismiss()
                        }
                    }
                }
            }
        }
    }

    //  监听
    interface OnSelectButtonListener {
        fun sure()
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }
}

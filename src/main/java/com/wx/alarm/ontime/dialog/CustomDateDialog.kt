/*
 * Sets up a number wheel and a unit radio group from the stored custom reminder, then maps the
 * checked radio back to a unit code on confirm. Because back presses and outside touches cannot
 * close it, every exit goes through one of the two buttons, and each dismisses before calling the
 * listener.
 */
package com.wx.alarm.ontime.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.NumberPicker
import android.widget.RadioGroup

import com.wx.alarm.ontime.R

/**
 * Picks a custom reminder: an amount (1 to 99) of a unit, customType 1 minutes, 2 hours, 3 days.
 * sure() gets (type, amount); cancel() is told when the dialog is left without a choice.
 */
class CustomDateDialog(activity: Activity, private val customType: Int, private val customTime: Int) :
    Dialog(activity, R.style.PopDialog) {

    private var listener: OnSelectButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_date)
        // Together these keep cancel() from being skipped, since a back press would otherwise
        // close the dialog without telling the listener.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val number = findViewById<NumberPicker>(R.id.custom_date_number)
        number.minValue = 1
        number.maxValue = 99
        number.value = customTime
        val unit = findViewById<RadioGroup>(R.id.custom_date_unit)
        // Any customType other than 2 or 3, including the default 0, opens on minutes.
        unit.check(
            when (customType) {
                2 -> R.id.custom_date_hour
                3 -> R.id.custom_date_day
                else -> R.id.custom_date_minute
            }
        )
        findViewById<View>(R.id.custom_date_cancel).setOnClickListener {
            dismiss()
            listener?.cancel()
        }
        findViewById<View>(R.id.custom_date_sure).setOnClickListener {
            // The reverse of the mapping above; with no radio checked the id is -1 and falls
            // through to minutes (1).
            val type = when (unit.checkedRadioButtonId) {
                R.id.custom_date_hour -> 2
                R.id.custom_date_day -> 3
                else -> 1
            }
            dismiss()
            listener?.sure(type, number.value)
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        fun cancel()
        fun sure(type: Int, time: Int)
    }
}

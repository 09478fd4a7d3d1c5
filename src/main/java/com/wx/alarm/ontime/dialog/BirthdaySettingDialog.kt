/*
 * Shows a bottom-anchored dialog where the user picks a birthday as a Gregorian or lunar date,
 * optionally without a year, and returns the choice through OnSelectButtonListener. onCreate
 * inflates the layout and then calls initView. initView seeds the date picker from the
 * constructor's year, 1-based month and day, sets both switches to match and wires their
 * listeners. Each picker change writes back into year, month and day and refreshes the "today"
 * label. On confirm, the picker's current calendar is checked against the past-date rule before
 * the listener gets it, and the dialog closes in every case.
 */
package com.wx.alarm.ontime.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.util.TTDateUtils
import com.wx.alarm.ontime.util.TTToastUtils
import com.wx.alarm.ontime.weiget.GregorianLunarCalendarDialog

import java.util.Calendar

import com.nlf.calendar.Lunar

/**
 * month is 1-based here, so 1 means January, unlike Calendar.MONTH.
 */
class BirthdaySettingDialog(
    context: Context,
    private var isLunar: Boolean = false,
    private var isGoneYear: Boolean = false,
    private var year: Int,
    private var month: Int,
    private var day: Int
) : Dialog(context, R.style.BottomAlertDialog) {
    var listener: OnSelectButtonListener? = null
    /**
     * Holds the moment the dialog was built and serves as "today" in updateTodayState; it is never
     * refreshed.
     */
    private val calendar = Calendar.getInstance()
    private var birthdaySettingToday: TextView? = null
    private var birthdaySettingLunarCalendarSwitch: CheckBox? = null
    private var birthdaySettingIgnoreYearSwitch: CheckBox? = null
    private var birthdaySettingYearMonthDay: GregorianLunarCalendarDialog? = null

    private fun initView() {
        birthdaySettingLunarCalendarSwitch = findViewById(R.id.birthdaySettingLunarCalendarSwitch)
        birthdaySettingIgnoreYearSwitch = findViewById(R.id.birthdaySettingIgnoreYearSwitch)
        birthdaySettingYearMonthDay = findViewById(R.id.birthdaySettingYearMonthDay)
        birthdaySettingToday = findViewById(R.id.birthdaySettingToday)
        findViewById<View>(R.id.dialogCancel).setOnClickListener(ClickListener())
        findViewById<View>(R.id.dialogConfirm).setOnClickListener(ClickListener())
        // This local shadows the today field. Calendar months are 0-based, so month 3 becomes 2,
        // which is March; the hour and minute stay those of now.
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month - 1
        calendar[Calendar.DAY_OF_MONTH] = day
        if (isLunar) {
            // Even in lunar mode the stored fields are Gregorian, so they are converted to a lunar
            // date for the picker.
            birthdaySettingYearMonthDay!!.setLunarDate(Lunar.fromDate(calendar.time), false)
        } else {
            birthdaySettingYearMonthDay!!.setGregorianDate(calendar)
        }
        birthdaySettingLunarCalendarSwitch!!.isChecked = isLunar
        birthdaySettingIgnoreYearSwitch!!.isChecked = isGoneYear
        if (isGoneYear) {
            // INVISIBLE rather than GONE keeps the year wheel's space, so the layout does not
            // shift.
            birthdaySettingYearMonthDay!!.setNumberPickerYearVisibility(View.INVISIBLE)
        } else {
            birthdaySettingYearMonthDay!!.setNumberPickerYearVisibility(View.VISIBLE)
        }
        updateTodayState()
        // Only the picker's mode changes here; the isLunar field stays as it was, and confirm
        // reads the switch state instead.
        birthdaySettingLunarCalendarSwitch!!.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                birthdaySettingYearMonthDay!!.switchToLunar()
            } else {
                birthdaySettingYearMonthDay!!.switchToGregorian()
            }
        }
        birthdaySettingIgnoreYearSwitch!!.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                birthdaySettingYearMonthDay!!.setNumberPickerYearVisibility(View.INVISIBLE)
            } else {
                birthdaySettingYearMonthDay!!.setNumberPickerYearVisibility(View.VISIBLE)
            }
        }
        birthdaySettingYearMonthDay!!.setOnDateChangedListener(object :
            GregorianLunarCalendarDialog.OnDateChangedListener {
            override fun onDateChanged(calendarData: GregorianLunarCalendarDialog.CalendarData) {
                val calendar = calendarData.calendar
                year = calendar.get(Calendar.YEAR)
                // Converts back to the 1-based month the fields use.
                month = (calendar.get(Calendar.MONTH) + 1)
                day = calendar.get(Calendar.DAY_OF_MONTH)
                updateTodayState()
            }
        })
    }

    private fun updateTodayState() {
        // Visible only when all three parts equal the date captured in the calendar field.
        if (year == calendar.get(Calendar.YEAR) && month == calendar.get(Calendar.MONTH) + 1 && day == calendar.get(Calendar.DAY_OF_MONTH)
        ) {
            if (birthdaySettingToday != null) {
                birthdaySettingToday!!.visibility = View.VISIBLE
            }
        } else {
            if (birthdaySettingToday != null) {
                birthdaySettingToday!!.visibility = View.INVISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_birthday_setting)
        // Touching outside and pressing back both do nothing, so only the two buttons close the
        // dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // Edits the window's attribute object in place to pin the dialog to the bottom at full
        // width.
        val lp = window!!.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        initView()
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        fun toDate(
            isLunar: Boolean,
            isIgnoreYear: Boolean,
            year: Int,
            month: Int,
            day: Int
        )
    }

    /**
     * Both buttons get their own instance; it holds no state and tells them apart by view id.
     */
    internal inner class ClickListener() : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.dialogCancel -> {
                    this@BirthdaySettingDialog.dismiss()
                }
                R.id.dialogConfirm -> {
                    // Reads the picker directly rather than the year, month and day fields.
                    val calendarData = birthdaySettingYearMonthDay!!.calendarData
                    val calendar = calendarData.calendar
                    // With no listener there is no check and no toast; the dialog just closes.
                    listener?.apply {
                        // Past dates only, unless the year is ignored
                        if (if (birthdaySettingIgnoreYearSwitch!!.isChecked) true else TTDateUtils.isBeforeDate(
                                "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                                    Calendar.DAY_OF_MONTH
                                )}"
                            )
                        ) {
                            toDate(
                                birthdaySettingLunarCalendarSwitch!!.isChecked,
                                birthdaySettingIgnoreYearSwitch!!.isChecked,
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH) + 1,
                                calendar.get(Calendar.DAY_OF_MONTH)
                            )
                        } else {
                            // Rejected dates only show a short toast.
                            TTToastUtils.showShort("不能输入未来的日期")
                        }
                    }
                    // Runs after both accepted and rejected dates, so after a rejection the user
                    // must reopen the dialog.
                    this@BirthdaySettingDialog.dismiss()
                }
            }
        }
    }
}

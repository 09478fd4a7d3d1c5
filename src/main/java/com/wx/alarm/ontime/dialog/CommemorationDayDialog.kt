/*
 * Shows a bottom-anchored, non-cancelable picker for a commemoration day that can be shown in
 * Gregorian or lunar form, and hands the chosen date back through OnSelectButtonListener. The
 * constructor's year, 1-based month and day seed the picker when onCreate runs initView. After
 * that, the picker's change callback overwrites those same fields, so updateTodayState can show or
 * hide the today label. Confirming reads the picker's current calendar and passes it to
 * TTDateUtils.isBeforeDate before calling the listener, then closes the dialog.
 */
package com.wx.alarm.ontime.dialog

import android.app.Activity
import android.app.Dialog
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
 * activity is force-unwrapped for the Dialog super call, so passing null throws at construction.
 */
class CommemorationDayDialog(
    activity: Activity?,
    private var isLunar: Boolean = false,
    private var year: Int,
    private var month: Int,
    private var day: Int
) : Dialog(activity!!, R.style.PopDialog) {

    private var commemorationDayLunarCalendarSwitch: CheckBox? = null
    private var commemorationDayYearMonthDay: GregorianLunarCalendarDialog? = null
    private var commemorationDayToday: TextView? = null
    var listener: OnSelectButtonListener? = null
    /**
     * Captured once when the dialog is constructed, so "today" in updateTodayState means the day
     * the dialog was created.
     */
    private val mCalendar = Calendar.getInstance();

    private fun initView() {
        commemorationDayLunarCalendarSwitch = findViewById<CheckBox>(R.id.commemoration_day_lunar_calendar_switch)
        commemorationDayYearMonthDay = findViewById<GregorianLunarCalendarDialog>(R.id.commemoration_day_year_month_day)
        commemorationDayToday = findViewById<TextView>(R.id.commemoration_day_today)
        findViewById<View>(R.id.commemoration_day_cancel).setOnClickListener(ClickListener())
        findViewById<View>(R.id.commemoration_day_sure).setOnClickListener(ClickListener())

        val calendar = Calendar.getInstance()
        // Calendar months are 0-based, so month 3 becomes index 2 (March); the time of day is left
        // at the current time.
        calendar.set(year, month - 1, day)

        // In lunar mode the stored numbers are still read as a Gregorian date and converted with
        // Lunar.fromDate before the picker receives them.
        if (isLunar) {
            commemorationDayYearMonthDay!!.setLunarDate(Lunar.fromDate(calendar.time), false)
        } else {
            commemorationDayYearMonthDay!!.setDate(calendar)
        }

        // The check state is set before the change listener is attached below, so this initial
        // sync does not call switchToLunar or switchToGregorian.
        commemorationDayLunarCalendarSwitch!!.isChecked = isLunar

        updateTodayState()

        commemorationDayLunarCalendarSwitch!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    commemorationDayYearMonthDay!!.switchToLunar()
                } else {
                    commemorationDayYearMonthDay!!.switchToGregorian()
                }
            }
        })

        // Copies each picked date back into year, month (converted back to 1-based) and day, so
        // the today label follows every change.
        commemorationDayYearMonthDay!!.setOnDateChangedListener(object : GregorianLunarCalendarDialog.OnDateChangedListener {
            override fun onDateChanged(data: GregorianLunarCalendarDialog.CalendarData) {
                val calendar = data.getCalendar()
                year = calendar.get(Calendar.YEAR)
                month = calendar.get(Calendar.MONTH) + 1
                day = calendar.get(Calendar.DAY_OF_MONTH)
                updateTodayState()
            }
        })
    }

    /**
     * The label is shown only when all three fields match mCalendar; INVISIBLE rather than GONE
     * keeps its space in the layout.
     */
    private fun updateTodayState() {
        if (year == mCalendar.get(Calendar.YEAR)
            && month == mCalendar.get(Calendar.MONTH) + 1
            && day == mCalendar.get(Calendar.DAY_OF_MONTH)
        ) {
            if (commemorationDayToday != null) {
                commemorationDayToday!!.visibility = View.VISIBLE
            }
        } else {
            if (commemorationDayToday != null) {
                commemorationDayToday!!.visibility = View.INVISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_commemoration_day)
        setCanceledOnTouchOutside(false)
        // Neither the back key nor an outside touch closes the dialog, so the cancel and sure
        // buttons are how it closes from inside.
        setCancelable(false)
        val layoutParams = window!!.attributes
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        initView()
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    inner class ClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.commemoration_day_cancel -> {
                    dismiss()
                }
                R.id.commemoration_day_sure -> {
                    val data = commemorationDayYearMonthDay!!.getCalendarData();
                    val calendar = data.getCalendar()
                    if (listener != null) {
                        // Builds an unpadded string, so month 3 and day 5 give "Y-3-5". The date
                        // is delivered only when isBeforeDate returns true; otherwise a toast says
                        // a future date cannot be entered. The lunar flag comes from the switch at
                        // tap time, and nothing is checked when no listener is set.
                        if (TTDateUtils.isBeforeDate(
                                calendar.get(Calendar.YEAR).toString() + "-"
                                        + (calendar.get(Calendar.MONTH) + 1) + "-"
                                        + calendar.get(Calendar.DAY_OF_MONTH)
                            )
                        ) {
                            listener!!.toDate(
                                commemorationDayLunarCalendarSwitch!!.isChecked,
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH) + 1,
                                calendar.get(Calendar.DAY_OF_MONTH)
                            )
                        } else {
                            TTToastUtils.showShort("不能输入未来的日期")
                        }
                    }
                    // Runs whether the date was delivered, rejected or no listener was set.
                    dismiss()
                }
                else -> {
                }
            }
        }
    }

    interface OnSelectButtonListener {
        fun toDate(isLunar: Boolean, year: Int, month: Int, day: Int)
    }
}

/*
 * A date picker dialog that shows the chosen day either as a solar date or a lunar date and hands
 * the result to an OnSelectButtonListener. The year, month and day fields hold the current choice,
 * with month 1-based. They start from the constructor and are overwritten whenever the embedded
 * GregorianLunarCalendarDialog reports a change; each change rewrites the summary label through
 * getSelectTime. The two tab buttons flip isShowLunar, restyle the tabs, refresh the label and
 * switch the calendar's mode. "Today" and confirm both notify the listener and dismiss.
 */
package com.wx.alarm.ontime.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.util.CalendarUtils
import com.wx.alarm.ontime.util.DateUtils
import com.wx.alarm.ontime.util.ZSLunarUtil
import com.wx.alarm.ontime.weiget.GregorianLunarCalendarDialog
import java.util.Calendar

/**
 * year, month and day are mutable and month is 1-based (January is 1), so it must be shifted by
 * one when passed to or read from java.util.Calendar.
 */
class SZCalendarSelectDialog(private val activity: Activity, private var year: Int, private var month: Int, private var day: Int)
    : Dialog(activity, R.style.MyDialog) {
    private var tvSolar: TextView? = null
    private var tvLunar: TextView? = null
    private var tvSelectTime: TextView? = null
    private var calendarView: GregorianLunarCalendarDialog? = null
    // 监听事件
    var listener: OnSelectButtonListener? = null

    // 为 true 时以农历显示所选日期
    private var isShowLunar = false

    // 获取选择的时间
    private fun getSelectTime() {
        if (isShowLunar) {
            // The first two entries returned by solarToLunar are appended directly after the solar
            // year number.
            val lunarInfo = ZSLunarUtil.solarToLunar(year, month, day)
            tvSelectTime!!.text = "${year}年" + lunarInfo[0] + lunarInfo[1] + " [" +
                    CalendarUtils.getNumberWeek(year, month, day) + "周]" +
                    DateUtils.getWeek(year, month, day)
        } else {
            // For month 3 and day 7 this yields "…年3月7日 [N周]" followed by the DateUtils week text;
            // neither value is zero-padded.
            tvSelectTime!!.text = "${year}年${month}" + "月${day}" + "日 [" +
                    CalendarUtils.getNumberWeek(year, month, day) + "周]" +
                    DateUtils.getWeek(year, month, day)
        }
    }

    // 初始化
    private fun initView() {
        // findViewById only finds these views after setContentView, so initView must run from
        // onCreate after the layout is set, or the later !! dereferences throw.
        tvSolar = findViewById(R.id.select_calendar_solar)
        tvLunar = findViewById(R.id.select_calendar_lunar)
        tvSelectTime = findViewById(R.id.select_calendar_select_time)
        calendarView = findViewById(R.id.vv_select_calendar_calendar_view)
        // Each button gets its own inner ClickListener, and all of them read and write the
        // dialog's shared fields.
        findViewById<View>(R.id.select_calendar_solar).setOnClickListener(ClickListener())
        findViewById<View>(R.id.select_calendar_lunar).setOnClickListener(ClickListener())
        findViewById<View>(R.id.select_calendar_to_day).setOnClickListener(ClickListener())
        findViewById<View>(R.id.select_calendar_sure).setOnClickListener(ClickListener())
        val calendar = Calendar.getInstance()
        // Calendar months are 0-based, so a stored month of 3 is set as 2.
        calendar.set(year, month - 1, day)
        calendarView!!.setDate(calendar)
        // isShowLunar is still false here, so the first label is always in solar form.
        getSelectTime()
        calendarView!!.setOnDateChangedListener(object : GregorianLunarCalendarDialog.OnDateChangedListener {
            override fun onDateChanged(calendarData: GregorianLunarCalendarDialog.CalendarData?) {
                val calendar = calendarData!!.calendar
                year = calendar.get(Calendar.YEAR)
                // Converts back to 1-based: Calendar.MONTH 0 becomes month 1.
                month = calendar.get(Calendar.MONTH) + 1
                day = calendar.get(Calendar.DAY_OF_MONTH)
                getSelectTime()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_calendar)
        // Tapping outside or pressing back closes the dialog without calling the listener.
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // 弹窗居中
        val layoutParams = window!!.attributes
        layoutParams.gravity = Gravity.CENTER
        // 设置背景透明
        window!!.setBackgroundDrawable(ColorDrawable(0))
        initView()
    }

    // 点击事件
    inner class ClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.select_calendar_solar -> { // 点击阳历
                    // The guard turns a tap on the tab that is already active into a no-op.
                    if (isShowLunar) {
                        isShowLunar = false
                        tvSolar!!.setTextColor(Color.parseColor("#FFFFFF"))
                        tvSolar!!.setBackgroundResource(R.drawable.shape_solar_left_true)
                        tvLunar!!.setTextColor(Color.parseColor("#FF5A81"))
                        tvLunar!!.setBackgroundResource(R.drawable.shape_solar_right_false)
                        // The label is built from the stored fields, not from the calendar view,
                        // so it can be refreshed before the mode switch.
                        getSelectTime()
                        calendarView!!.switchToGregorian()
                    }
                }
                R.id.select_calendar_lunar -> { // 点击阴历
                    if (!isShowLunar) {
                        isShowLunar = true
                        tvSolar!!.setTextColor(Color.parseColor("#FF5A81"))
                        tvSolar!!.setBackgroundResource(R.drawable.shape_solar_left_false)
                        tvLunar!!.setTextColor(Color.parseColor("#FFFFFF"))
                        tvLunar!!.setBackgroundResource(R.drawable.shape_solar_right_true)
                        getSelectTime()
                        calendarView!!.switchToLunar()
                    }
                }
                R.id.select_calendar_to_day -> { // 跳到今天
                    // toDay carries no date, and the dialog's own fields are left unchanged.
                    listener?.toDay()
                    dismiss()
                }
                R.id.select_calendar_sure -> { // 确定
                    // The confirmed date is read from the calendar view itself rather than from
                    // the year, month and day fields.
                    val date = calendarView!!.calendarData
                    val calendar: Calendar = date.calendar
                    listener?.toDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])
                    dismiss()
                }
            }
        }
    }

    // 关于按钮的监听事件
    interface OnSelectButtonListener {
        fun toDate(year: Int, month: Int, day: Int)
        fun toDay()
    }

    /**
     * Same as assigning listener directly; with null, the today and confirm buttons only dismiss.
     */
    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }
}

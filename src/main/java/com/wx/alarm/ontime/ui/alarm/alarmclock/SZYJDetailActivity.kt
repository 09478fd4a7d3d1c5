/*
 * Lists the days in a date range whose lunar almanac entry contains a given item, read from the 宜
 * list when type is 1 and from the 忌 list otherwise, with type and content taken from the
 * launching intent. The range starts as today through 90 days later and is held in startDate and
 * endDate, which both date dialogs and the weekend switch can change. Every change follows the
 * same order: update the fields, call initTime to refresh the two labels and the cached year,
 * month and day that seed the dialogs, then call search to rebuild the matching-day list, the
 * count header and the adapter contents. The start picker pulls the end date back into range
 * itself, while the end picker refuses an out-of-range choice with a toast and keeps the old end
 * date.
 */
package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.adapter.SZYJAdapter
import com.wx.alarm.ontime.dialog.SZCalendarSelectDialog
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.DateUtils
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTSpanUtils
import com.wx.alarm.ontime.util.TTStatusBarUtil
import com.wx.alarm.ontime.util.TTToastUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import com.nlf.calendar.Lunar
import com.nlf.calendar.Solar

class SZYJDetailActivity : TTBaseActivity() {
    /**
     * Selects the almanac list: 1 checks each day's 宜 items and any other value its 忌 items; it
     * also picks the word shown in the title and header.
     */
    var type = 1
    /**
     * The item searched for, matched by string equality against each entry of the chosen list.
     */
    var content: String? = null
    private var startDate: Date? = null
    private var endDate: Date? = null
    private var startDateDialog: SZCalendarSelectDialog? = null
    private var endDateDialog: SZCalendarSelectDialog? = null
    /**
     * Year, month and day of both range ends, written by initTime and passed to the dialogs as
     * their first selection; initJkView calls initTime before registering the click handlers, so
     * these literals are replaced before either dialog can open.
     */
    private var startYear = 2021
    private var startMonth = 5
    private var startDay = 20
    private var endYear = 2021
    private var endMonth = 8
    private var endDay = 20
    /**
     * Set only by the switch in initJkView and read by search.
     */
    var isShowWeekend = false
    var adapter: SZYJAdapter? = null
    /**
     * Result of the last search, built as a new list on each call and then handed to the adapter.
     */
    var dayList: MutableList<Date>? = null
    /**
     * Requires startDate and endDate to be set; each label starts with an unpadded solar date such
     * as 2021.5.20, followed by the Chinese weekday and the lunar month and day.
     */
    private fun initTime() {
        val startCalc = Solar(startDate)
        startYear = startCalc.year
        startMonth = startCalc.month
        startDay = startCalc.day
        val startLunar = Lunar(startDate)
        findViewById<TextView>(R.id.tv_start_time).text = startYear.toString() + "." + startMonth + "." + startDay + " 周" + startCalc.weekInChinese + " " + startLunar.monthInChinese + "月" + startLunar.dayInChinese
        val endCalc = Solar(endDate)
        endYear = endCalc.year
        endMonth = endCalc.month
        endDay = endCalc.day
        val endLunar = Lunar(endDate)
        findViewById<TextView>(R.id.tv_end_time).text = endYear.toString() + "." + endMonth + "." + endDay + " 周" + endCalc.weekInChinese + " " + endLunar.monthInChinese + "月" + endLunar.dayInChinese
    }

    /**
     * Scans the range day by day, converts each day to a Lunar date and keeps it when its chosen
     * list holds content; it needs adapter to exist, which is why initJkView creates it before the
     * first call.
     */
    private fun search() {
        val instance = Calendar.getInstance()
        instance.time = startDate
        dayList = ArrayList()
        // Stepping back one day lets the loop advance at its top; for a start on day 10 and an end
        // on day 12 the days examined are 10, 11 and 12, and the test fails once the calendar
        // reaches 12.
        instance.add(Calendar.DATE, -1)
        // The loop runs while the day before the next one to examine is before endDate, so the
        // days examined are startDate through endDate.
        while (DateUtils.getDayInt(endDate) > DateUtils.getDayInt(instance.time)) {
            // The increment must come before any filter: the weekend continue jumps straight back
            // to the test, so an increment at the bottom would be skipped and the loop would never
            // end.
            instance.add(Calendar.DATE, 1)
            val time = instance.time
            val calc = Lunar.fromDate(time)
            if (type == 1) {
                // with the weekend filter on, only weekdays 0 and 6 are kept
                if (isShowWeekend) {
                    if (calc.week != 0 && calc.week != 6) {
                        continue
                    }
                }
                // The break stops a day from being added twice when the item appears more than
                // once in its list.
                for (item in calc.dayYi) {
                    if (item == content) {
                        dayList!!.add(time)
                        break
                    }
                }
            } else {
                if (isShowWeekend) {
                    if (calc.week != 0 && calc.week != 6) {
                        continue
                    }
                }
                for (item in calc.dayJi) {
                    if (item == content) {
                        dayList!!.add(time)
                        break
                    }
                }
            }
        }
        // Only the match count in the header is coloured and enlarged.
        val contentView = LayoutInflater.from(this).inflate(R.layout.header, null, false)
        TTSpanUtils.with(contentView.findViewById<TextView>(R.id.jsDescribe_Label))
            .append("近期" + (if (type == 1) "宜" else "忌") + content + "的日子共有 ")
            .append(dayList!!.size.toString()).setForegroundColor(Color.parseColor("#FF5A81"))
            .setFontSize(17, true)
            .append(" 天")
            .create()
        // The header of an earlier search is replaced, not stacked.
        findViewById<FrameLayout>(R.id.fl_content).removeAllViews()
        findViewById<FrameLayout>(R.id.fl_content).addView(contentView)
        adapter!!.setNewInstance(dayList)
    }

    /**
     * The adapter is attached before startDate and endDate are filled and before initTime and
     * search run, since both depend on them; a missing type extra counts as 1.
     */
    override fun initJkView(savedInstanceState: Bundle?) {
        type = intent.getIntExtra("type", 1)
        content = intent.getStringExtra("content")
        TTStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        TTStatusBarUtil.darkMode(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_yj_title).text = (if (type == 1) "宜" else "忌") + content
        adapter = SZYJAdapter()
        findViewById<RecyclerView>(R.id.rl_day).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rl_day).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rl_day).adapter = adapter
        startDate = Date()
        val instance = Calendar.getInstance()
        instance.time = startDate
        // Default range is today through 90 days later, the widest span the end picker accepts.
        instance.add(Calendar.DAY_OF_MONTH, 90)
        endDate = instance.time
        initTime()
        search()
        TTRxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_start_time), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                showDialogStart()
            }
        })
        TTRxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_end_time), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                showDialogEnd()
            }
        })
        // The switch starts off to match isShowWeekend, so the first search is unfiltered.
        findViewById<Switch>(R.id.s_v).isChecked = false
        findViewById<Switch>(R.id.s_v).setSwitchTextAppearance(this,R.style.SwitchWeekType)
        // Either position swaps the text style, stores the flag and reruns initTime and search
        // over the unchanged range.
        findViewById<Switch>(R.id.s_v).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<Switch>(R.id.s_v).setSwitchTextAppearance(this,R.style.SwitchWeekTypeEnable)
                isShowWeekend = true
                initTime()
                search()
            } else {
                findViewById<Switch>(R.id.s_v).setSwitchTextAppearance(this,R.style.SwitchWeekType)
                isShowWeekend = false
                initTime()
                search()
            }
        }
    }

    override fun setJkLayoutId(): Int {
        return R.layout.activity_szyj_detail
    }

    override fun initJkData() {}
    /**
     * A fresh dialog is built on each open, seeded with the cached start fields.
     */
    private fun showDialogStart() {
        startDateDialog = SZCalendarSelectDialog(this, startYear, startMonth, startDay)
        if (startDateDialog != null) {
            startDateDialog!!.setOnSelectButtonListener(object : SZCalendarSelectDialog.OnSelectButtonListener {
                override fun toDate(year: Int, month: Int, day: Int) {
                    startDate = DateUtils.strToDate("$year-$month-$day", "yyyy-MM-dd")
                    // keep the range within 90 days and after the start
                    if (DateUtils.getDayInt(endDate) - DateUtils.getDayInt(startDate) > 90
                        || DateUtils.getDayInt(endDate) < DateUtils.getDayInt(startDate)
                    ) {
                        // Example: with the end on 15 January, picking 20 January puts the end
                        // before the start, so the end becomes 20 April in a non-leap year.
                        val instance = Calendar.getInstance()
                        instance.time = startDate
                        instance.add(Calendar.DAY_OF_MONTH, 90)
                        endDate = instance.time
                    }
                    initTime()
                    search()
                }

                override fun toDay() {
                    // Unlike toDate, this start keeps the current time of day, and an end reset
                    // below inherits it.
                    startDate = Date()
                    if (DateUtils.getDayInt(endDate) - DateUtils.getDayInt(startDate) > 90
                        || DateUtils.getDayInt(endDate) < DateUtils.getDayInt(startDate)
                    ) {
                        val instance = Calendar.getInstance()
                        instance.time = startDate
                        instance.add(Calendar.DAY_OF_MONTH, 90)
                        endDate = instance.time
                    }
                    initTime()
                    search()
                }
            })
        }
        startDateDialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface) {
            }
        })
        startDateDialog?.show()
    }

    /**
     * Unlike the start picker, this one never moves the other end: a choice more than 90 days
     * after the start or before it shows a toast and returns with endDate unchanged.
     */
    private fun showDialogEnd() {
        endDateDialog = SZCalendarSelectDialog(this, endYear, endMonth, endDay)
        if (endDateDialog != null) {
            endDateDialog!!.setOnSelectButtonListener(object : SZCalendarSelectDialog.OnSelectButtonListener {
                override fun toDate(year: Int, month: Int, day: Int) {
                    if (DateUtils.getIntervalDaysByDate(startDate, DateUtils.strToDate("$year-$month-$day", "yyyy-MM-dd")) > 90) {
                        TTToastUtils.showLong("抱歉，只能查询90天之内的信息，请重新选择")
                        return
                    }
                    if (DateUtils.getDayInt(DateUtils.strToDate("$year-$month-$day", "yyyy-MM-dd")) < DateUtils.getDayInt(startDate)) {
                        TTToastUtils.showLong("结束时间不能在开始时间之前，请重新选择")
                        return
                    }
                    endDate = DateUtils.strToDate("$year-$month-$day", "yyyy-MM-dd")
                    initTime()
                    search()
                }

                override fun toDay() {
                    // Parsing a yyyy-MM-dd string with SimpleDateFormat yields midnight, so today
                    // carries no time of day.
                    val time = DateUtils.toLocaleString(Date(), "yyyy-MM-dd")
                    val today = SimpleDateFormat("yyyy-MM-dd").parse(time)
                    if (DateUtils.getIntervalDaysByDate(startDate, today) > 90) {
                        TTToastUtils.showLong("抱歉，只能查询90天之内的信息，请重新选择")
                        return
                    }
                    // This branch tests the sign of the interval, where toDate compares day
                    // numbers instead.
                    if (DateUtils.getIntervalDaysByDate(startDate, today) < 0) {
                        TTToastUtils.showLong("结束时间不能在开始时间之前，请重新选择")
                        return
                    }
                    endDate = today
                    initTime()
                    search()
                }
            })
        }
        endDateDialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface) {
            }
        })
        endDateDialog?.show()
    }
}

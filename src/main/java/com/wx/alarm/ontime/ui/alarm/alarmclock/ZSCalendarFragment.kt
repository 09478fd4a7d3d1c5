/*
 * Shows a month calendar and, for one chosen day, its lunar date, almanac fields, good and bad
 * spirit lists and twelve two-hour entries. Every date change (page swipe, tap, today button,
 * dialog) moves calendarView first and then calls dealData. dealData stores mYear/mMonth/mDay and
 * updates the title. It then calls getLunarDate and getLunarData, which rebuild mData and hand it
 * to getHourYJ for the horizontal hour list. isClickOrDialog is set before the date dialog opens
 * and cleared in onDismiss, so page changes the dialog causes skip setDateDefault.
 */
package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.umeng.analytics.MobclickAgent
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.adapter.SZHourAdapter
import com.wx.alarm.ontime.bean.TimeParameterBean
import com.wx.alarm.ontime.bean.ZSDateBean
import com.wx.alarm.ontime.dialog.SZCalendarSelectDialog
import com.wx.alarm.ontime.ui.alarm.ring.FlowLayout
import com.wx.alarm.ontime.ui.base.TTBaseFragment
import com.wx.alarm.ontime.ui.home.SZHourYJDetailActivity
import com.wx.alarm.ontime.util.CalendarUtils
import com.wx.alarm.ontime.util.DateUtils
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTStatusBarUtil
import com.wx.alarm.ontime.util.ZSCalendarUtil
import com.wx.alarm.ontime.util.ZSLunarUtil
import com.wx.alarm.ontime.weiget.ZSCalendarView

import java.util.Date

import kotlinx.android.synthetic.main.layout_zs_calendar.*

import com.nlf.calendar.Lunar
import lib.view.calendar.core.listener.OnPagerChangeListener
import lib.view.calendar.core.listener.OnSingleChooseListener
import app.ui.launch.internal.ActivityLauncher

class ZSCalendarFragment : TTBaseFragment(), DialogInterface.OnDismissListener {

    /**
     * True only between tapping the title and the dialog's dismissal.
     */
    private var isClickOrDialog = false
    private var isInit = false
    /**
     * Last page index seen by the pager listener; starting at -1 makes any first non-negative
     * position count as a move forward.
     */
    private var currentPosition = -1
    private var calendarTSelectDialog: SZCalendarSelectDialog? = null
    /**
     * Today as [year, month, day], read once when the fragment object is created.
     */
    private var cDate: IntArray = ZSCalendarUtil.getCurrentDate()

    /**
     * The selected date, written only by dealData and read by the dialog, getLunarDate and
     * getLunarData.
     */
    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0


    /**
     * Rebuilt on each getLunarData call and shared with the hour adapter and the detail screen.
     */
    private var mData: java.util.ArrayList<TimeParameterBean>? = null

    override fun setJkLayoutResId(): Int {
        return R.layout.layout_zs_calendar
    }

    override fun initJkView() {
        init()
    }

    override fun initJkData() {
    }

    /**
     * init is guarded by isInit, so becoming visible again does nothing after the first setup.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            init()
        }
    }

    private fun init() {

        if (!isInit) {
            isInit = true
            TTStatusBarUtil.setPaddingSmart(requireActivity(), rl_calendar_top)

            // Year-month and day are set before refresh so the first drawn page already shows the
            // start date.
            calendarView.setYearMonth("${cDate[0]}.${cDate[1]}")
            calendarView.date = "${cDate[0]}.${cDate[1]}.${cDate[2]}"
            calendarView.refresh()
            //日期改变监听
            calendarView
                .setOnPagerChangeListener(object : OnPagerChangeListener {
                    override fun onPagerChanged(position: Int, dates: IntArray) {
                        Log.e("position", position.toString())
                        // While the date dialog is open, page changes come from its own selectDate
                        // call, so they only move currentPosition; onDismiss clears the flag.
                        if (isClickOrDialog) {
                        // 防止弹窗选择日期引起的监听
                            currentPosition = position
                            return
                        }
                        when {
                            // A lower index means the user paged back, so the new month opens on
                            // its last day (for example day 30 of a 30-day month); a higher index
                            // opens on day 1.
                            position < currentPosition ->                 // 上一个月
                                setDateDefault(dates[0], dates[1], "past")
                            position > currentPosition ->                 // 下一个月
                                setDateDefault(dates[0], dates[1], "future")
                        }
                        currentPosition = position
                    }
                })
            //选中日期变化监听
            calendarView
                .setOnSingleChooseListener(object : OnSingleChooseListener {
                    override fun onSingleChoose(view: View, date: ZSDateBean) {
                        // The tapped day is selected in the view before the panels are refilled
                        // for it.
                        calendarView.selectDate(date.solar[0], date.solar[1], date.solar[2])
                        //处理日期对应的数据
                        dealData(date.solar[0], date.solar[1], date.solar[2])
                    }
                })
            iv_today.setOnClickListener {
                calendarView.goToToday()
                dealData(cDate[0], cDate[1], cDate[2])
            }
            //展示日期选择弹窗
            tv_title.setOnClickListener {
                // Set before the dialog is shown so page changes from its selectDate calls only
                // update currentPosition.
                isClickOrDialog = true
                showDialog()

            }

            ll_lunarDay.setOnClickListener {
                MobclickAgent.onEvent(
                    requireActivity(),
                    "lunar"
                )
                ActivityLauncher.startActivity(
                    requireActivity(),
                    SZAlmanacActivity::class.java,
                    arrayOf()
                )

            }
            // dealData also fills the almanac panel and hour list, here for the start date.
            dealData(cDate[0], cDate[1], cDate[2])

        }
    }


    /**
     * If the new page is today's month, it jumps to today whatever the direction. Otherwise "past"
     * picks the month's last day and "future" picks day 1. Any other type string changes nothing.
     */
    private fun setDateDefault(year: Int, month: Int, type: String) {
        if (cDate[0] == year && cDate[1] == month) {// 当前月份修正日期

            calendarView.goToToday()
            dealData(cDate[0], cDate[1], cDate[2])

        } else {
            when (type) {
                "past" -> {
                    calendarView.selectDate(year, month, CalendarUtils.getLastDayOfMonth(year, month))
                    dealData(year, month, CalendarUtils.getLastDayOfMonth(year, month))

                }
                "future" -> {
                    calendarView.selectDate(year, month, 1)
                    dealData(year, month, 1)

                }
            }
        }
    }

    /**
     * The fields must be set first because getLunarDate and getLunarData read the date from them
     * rather than from parameters.
     */
    @SuppressLint("SetTextI18n")
    private fun dealData(year: Int, month: Int, day: Int) {
        mYear = year
        mMonth = month
        mDay = day
        if (cDate[0] == mYear && cDate[1] == mMonth && cDate[2] == mDay) {
            // The today button is hidden only when year, month and day all match today.
            iv_today.visibility = View.GONE
        } else {
            iv_today.visibility = View.VISIBLE
        }
        // If the layout view is gone, it returns before any lunar panel is touched.
        if (tv_title == null) {
            return
        }
        tv_title.text = "${year}年${month}月"
        getLunarDate()
        // getLunarData reads the date from mYear, mMonth and mDay, set above.
        getLunarData(DateUtils.strToDate("$mYear-$mMonth-$mDay", "yyyy-MM-dd"))
    }

    /**
     * A new dialog is built on each open, seeded with the current selection; activity!! throws if
     * the fragment is detached.
     */
    private fun showDialog() {
        calendarTSelectDialog = SZCalendarSelectDialog(activity!!, mYear, mMonth, mDay)

        // Both callbacks follow the same pattern as the other paths: move the calendar, then call
        // dealData.
        calendarTSelectDialog?.setOnSelectButtonListener(object : SZCalendarSelectDialog.OnSelectButtonListener {
            override fun toDate(year: Int, month: Int, day: Int) {
                calendarView.selectDate(year, month, day)
                dealData(year, month, day)

            }

            override fun toDay() {
                calendarView.goToToday()
                dealData(cDate[0], cDate[1], cDate[2])
            }
        })
        calendarTSelectDialog?.setOnDismissListener(this)

        calendarTSelectDialog?.show()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        isClickOrDialog = false
    }


    @SuppressLint("SetTextI18n")
    private fun getLunarDate() {
        // The text shown is the concatenation of the first two array elements returned by
        // ZSLunarUtil.
        val lunar = ZSLunarUtil.solarToLunar(mYear, mMonth, mDay)
        if (tv_lunarDay == null) {
            return
        }
        tv_lunarDay.text = lunar[0] + lunar[1]

        // Week-of-year number from CalendarUtils plus the weekday name from DateUtils.
        tv_week.text =
            "第${CalendarUtils.getNumberWeek(mYear, mMonth, mDay)}周 ${DateUtils.getWeek(
                mYear,
                mMonth,
                mDay
            )} 宜忌"

        // Parses the stored date back into a Date for the lunar library; the year and day
        // stem-branch and the zodiac animal are read from the result.
        val mLunar = Lunar.fromDate(DateUtils.strToDate("$mYear-$mMonth-$mDay", "yyyy-MM-dd"))
        tv_attributes.text = mLunar.yearInGanZhi + "年 " + mLunar.dayInGanZhi + "日[属" + mLunar.yearShengXiao + "]"


    }

    /**
     * A new adapter and layout manager are attached on each date change, so the list always shows
     * the latest mData.
     */
    private fun getHourYJ() {
        if (rcv_time_yj == null) {
            return
        }
        val timeYJAdapter = SZHourAdapter()
        rcv_time_yj.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        rcv_time_yj.adapter = timeYJAdapter
        timeYJAdapter.setNewInstance(mData)

        rcv_time_yj.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Lifting a finger on the list forwards a click to ll_hour_yj, which opens the
                // hour detail screen.
                if (event != null && event.action == MotionEvent.ACTION_UP) {
                    ll_hour_yj.performClick()
                }
                // Returning false leaves the touch unconsumed so the list can still scroll.
                return false
            }

        })
    }

    @SuppressLint("SetTextI18n")
    private fun getLunarData(date: Date) {
        // All day-level fields come from the lunar library's view of midnight on the given date.
        val mLunar = Lunar.fromDate(date)
        tv_wuxing.text = mLunar.dayNaYin
        tv_chongsha.text = "冲" + mLunar.dayChongDesc + " 煞" + mLunar.daySha
        tv_zhishen.text = mLunar.dayTianShen
        tv_xingxiu.text = mLunar.xiu +
                mLunar.animal + mLunar.xiuLuck
        tv_pengzu.text = mLunar.pengZuGan + mLunar.pengZuZhi
        // 吉神宜趋
        if (fl_jishenyiqu != null) {
            // The flow layouts are emptied before refilling so lists from the previous date don't
            // pile up.
            fl_jishenyiqu.removeAllViews()
        }
        for (string in mLunar.dayJiShen) {
            val childView: View =
                LayoutInflater.from(requireActivity()).inflate(R.layout.flow_txt, null, false)
            val tv_shishen = childView.findViewById(R.id.tvValue) as TextView
            tv_shishen.text = string
            fl_jishenyiqu.addView(childView)
        }
        //凶神宜忌
        if (fl_xiongshenyiji != null) {
            fl_xiongshenyiji.removeAllViews()
        }
        // The click handler is registered again on each call. It reads mData when tapped, so it
        // sends whatever list the last rebuild left.
        TTRxUtils.doubleClick(ll_hour_yj, object : TTRxUtils.OnEvent {
            @SuppressLint("SetTextI18n", "CutPasteId")
            override fun onEventClick() {
                MobclickAgent.onEvent(
                    requireActivity(),
                    "scyj"
                )
                SZHourYJDetailActivity.actionStart(activity!!, mData)
            }
        })

        for (string in mLunar.dayXiongSha) {
            val childView: View =
                LayoutInflater.from(requireActivity()).inflate(R.layout.flow_txt, null, false)
            val tv_shishen = childView.findViewById(R.id.tvValue) as TextView
            tv_shishen.text = string
            fl_xiongshenyiji.addView(childView)
        }

        // 今日胎神
        tv_jinritaishen.text = mLunar.dayPositionTai
        //八神建除
        tv_jianchu.text =mLunar.zhiXing + "日"
        //设置时辰宜忌
        mData = ArrayList<TimeParameterBean>()
        // Each entry samples the lunar library at an even hour, and the label covers the odd hour
        // before it to 59 minutes after. For example, 02:00 is labelled 01:00-02:59, and this
        // date's own 00:00 is labelled 23:00-00:59.
        val time00 = Lunar.fromDate(DateUtils.strToDate("$mYear-$mMonth-$mDay 00:00", "yyyy-MM-dd HH:mm"))
        val time02 = Lunar.fromDate(DateUtils.strToDate("$mYear-$mMonth-$mDay 02:00", "yyyy-MM-dd HH:mm"))
        val time04 = Lunar.fromDate(DateUtils.strToDate("$mYear-$mMonth-$mDay 04:00", "yyyy-MM-dd HH:mm"))
        val time06 = Lunar.fromDate(DateUtils.strToDate("$mYear-$mMonth-$mDay 06:00", "yyyy-MM-dd HH:mm"))
        val time08 = Lunar.fromDate(DateUtils.strToDate("$mYear-$mMonth-$mDay 08:00", "yyyy-MM-dd HH:mm"))
        val time10 = Lunar.fromDate(DateUtils.strToDate("$mYear-$mMonth-$mDay 10:00", "yyyy-MM-dd HH:mm"))
        val time12 = Lunar.fromDate(DateUtils.strToDate("$mYear-$mMonth-$mDay 12:00", "yyyy-MM-dd HH:mm"))
        val time14 = Lunar.fromDate(DateUtils.strToDate("$mYear-$mMonth-$mDay 14:00", "yyyy-MM-dd HH:mm"))
        val time16 = Lunar.fromDate(DateUtils.strToDate("$mYear-$mMonth-$mDay 16:00", "yyyy-MM-dd HH:mm"))
        val time18 = Lunar.fromDate(DateUtils.strToDate("$mYear-$mMonth-$mDay 18:00", "yyyy-MM-dd HH:mm"))
        val time20 = Lunar.fromDate(DateUtils.strToDate("$mYear-$mMonth-$mDay 20:00", "yyyy-MM-dd HH:mm"))
        val time22 = Lunar.fromDate(DateUtils.strToDate("$mYear-$mMonth-$mDay 22:00", "yyyy-MM-dd HH:mm"))
        // Call order sets list order, so the adapter shows the slots from 23:00 through 22:59.
        getTimeHL("23:00-00:59", time00)
        getTimeHL("01:00-02:59", time02)
        getTimeHL("03:00-04:59", time04)
        getTimeHL("05:00-06:59", time06)
        getTimeHL("07:00-08:59", time08)
        getTimeHL("09:00-10:59", time10)
        getTimeHL("11:00-12:59", time12)
        getTimeHL("13:00-14:59", time14)
        getTimeHL("15:00-16:59", time16)
        getTimeHL("17:00-18:59", time18)
        getTimeHL("19:00-20:59", time20)
        getTimeHL("21:00-22:59", time22)

        // Runs only after all twelve entries are added, so the adapter receives the full list.
        getHourYJ()
    }


    /**
     * Appends one two-hour entry built from the sampled Lunar. mData?.add skips the entry if mData
     * is null, but getLunarData assigns a new list before calling this. The strings joined here
     * are the clash and sha text and the four direction labels, followed by the hour's good and
     * bad lists.
     */
    private fun getTimeHL(hourFrame: String, lunar: Lunar) {
        mData?.add(
            TimeParameterBean(
                lunar.timeGan,
                lunar.timeZhi,
                lunar.timeTianShenLuck,
                hourFrame,
                "冲" + lunar.timeChongShengXiao + " (" + lunar.timeChongGan + lunar.timeChong + ") 煞" + lunar.timeSha,
                "财神—" + lunar.timePositionCaiDesc, "喜神—" + lunar.timePositionXiDesc, "福神—" + lunar.timePositionFuDesc, "阳贵—" + lunar.timePositionYangGuiDesc,
                lunar.timeYi, lunar.timeJi
            )
        )
    }


}

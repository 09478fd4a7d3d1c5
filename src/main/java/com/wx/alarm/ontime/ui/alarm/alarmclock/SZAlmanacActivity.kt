/*
 * Shows a Chinese almanac page for one selected day and lets the user move between days. dealData
 * is the single entry point: it stores the date in mYear, mMonth and mDay and fills the header. It
 * then calls getLunarData, which renders the day's lunar attributes, rebuilds mData with twelve
 * two-hour entries through getTimeHL, and hands that list to the horizontal hour list in
 * getHourYJ. The arrow buttons, the date dialog and its today option all feed a new date back into
 * dealData. The other click targets open an analytics-tagged search screen, the hour detail screen
 * or web pages. mData is replaced on each render and is passed to the hour detail screen when that
 * section is tapped.
 */
package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.umeng.analytics.MobclickAgent
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.adapter.SZHourAdapter
import com.wx.alarm.ontime.bean.TimeParameterBean
import com.wx.alarm.ontime.dialog.SZCalendarSelectDialog
import com.wx.alarm.ontime.ui.alarm.ring.FlowLayout
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.ui.home.SZHourYJDetailActivity
import com.wx.alarm.ontime.ui.web.WebHelper
import com.wx.alarm.ontime.util.CalendarUtils
import com.wx.alarm.ontime.util.DateUtils
import com.wx.alarm.ontime.util.FormatTest
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTStatusBarUtil
import com.wx.alarm.ontime.util.ZSCalendarUtil
import com.wx.alarm.ontime.util.ZSLunarUtil
import app.ui.launch.internal.ActivityLauncher
import com.nlf.calendar.Lunar
import java.util.Calendar
import java.util.Date

class SZAlmanacActivity : TTBaseActivity() {

    /**
     * The day currently shown. The month is 1-based, as toLastOrNextDay converts Calendar's
     * 0-based month by adding one before storing it here.
     */
    var mYear: Int = 0
    var mMonth = 0
    var mDay: Int = 0

    /**
     * Read once when the activity is created, so both the first render and the dialog's today
     * option go back to this date even if the activity stays open past midnight.
     */
    var cDate: IntArray = ZSCalendarUtil.getCurrentDate()

    /**
     * The fields are updated before the view check, so even when the early return skips rendering,
     * later arrow taps and the dialog still start from the new date.
     */
    private fun dealData(mYear: Int, mMonth: Int, mDay: Int) {
        this.mYear = mYear
        this.mMonth = mMonth
        this.mDay = mDay
        if (findViewById<View?>(R.id.tv_title) == null || findViewById<View?>(R.id.tv_lunarDay) == null) {
            return
        }
        // For 2024, 3, 5 the title reads 2024年3月5日, with no zero padding.
        findViewById<TextView>(R.id.tv_title).text = "${mYear}年${mMonth}月${mDay}日"
        // Only the first two entries of the returned array are joined for the lunar-day label.
        val data = ZSLunarUtil.solarToLunar(this.mYear, this.mMonth, this.mDay)
        findViewById<TextView>(R.id.tv_lunarDay).text = data[0] + data[1]
        // The string is built without zero padding, for example "2024-3-5", and parsed with the
        // "yyyy-MM-dd" pattern before the lunar lookup.
        val date = DateUtils.strToDate("$mYear-$mMonth-$mDay", "yyyy-MM-dd")
        getLunarData(date)
    }

    override fun setJkLayoutId(): Int {
        return R.layout.activity_sz_yearalmanac
    }

    /**
     * Registers every click target on the page and then renders the starting date. Each handler
     * goes through TTRxUtils.doubleClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun initJkView(savedInstanceState: Bundle?) {
        // Pads the top bar for the status bar and switches the status bar to dark mode.
        TTStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        TTStatusBarUtil.darkMode(this, true)
        TTRxUtils.doubleClick(findViewById(R.id.tv_title), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                showDialog()
            }
        })
        TTRxUtils.doubleClick(findViewById(R.id.iv_left), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                toLastOrNextDay(-1)
            }
        })
        TTRxUtils.doubleClick(findViewById(R.id.iv_right), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                toLastOrNextDay(1)
            }
        })
        TTRxUtils.doubleClick(findViewById(R.id.tv_jr_search), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                // Sends the analytics event before opening the search screen.
                MobclickAgent.onEvent(this@SZAlmanacActivity, "jrcx") //事件名称
                ActivityLauncher.startActivity(this@SZAlmanacActivity, SZYJSearchActivity::class.java, emptyArray())
            }
        })
        TTRxUtils.doubleClick(
            findViewById(R.id.ll_hour_yj),
            object : TTRxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@SZAlmanacActivity, "scyj") //事件名称
                    // Passes the hour list from the most recent render. It is null if getLunarData
                    // has not yet run.
                    SZHourYJDetailActivity.actionStart(this@SZAlmanacActivity, mData)
                }
            })

        // This and the following handlers each open a web page with a fixed title. Some pages are
        // reachable from two views: ll_xzpd and iv_zwmgxp, ll_cy and iv_lapd, and ll_zyyg and
        // iv_aisxyjy.
        TTRxUtils.doubleClick(findViewById(R.id.iv_ljcs), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                WebHelper.showWeb(
                    this@SZAlmanacActivity,
                    "https://fortune.example/yishengbazixiangpi/index?channel=YOUR_CHANNEL_ID_1",
                    "热门测算"
                )
            }
        })
        TTRxUtils.doubleClick(findViewById(R.id.ll_zgjm), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                WebHelper.showWeb(
                    this@SZAlmanacActivity,
                    "https://fortune.example/ytgchenggupimingtuiyun/index?channel=YOUR_CHANNEL_ID_1",
                    "袁天罡批命"
                )
            }
        })
        TTRxUtils.doubleClick(findViewById(R.id.ll_cy), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                WebHelper.showWeb(
                    this@SZAlmanacActivity,
                    "https://fortune.example/baziyinyuan/index?channel=YOUR_CHANNEL_ID_1",
                    "八字姻缘"
                )
            }
        })
        TTRxUtils.doubleClick(findViewById(R.id.ll_xmpm), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                WebHelper.showWeb(
                    this@SZAlmanacActivity,
                    "https://fortune.example/ziweiyishengdayun/index?channel=YOUR_CHANNEL_ID_1",
                    "紫微斗数论命书"
                )
            }
        })
        TTRxUtils.doubleClick(findViewById(R.id.ll_zyyg), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                WebHelper.showWeb(
                    this@SZAlmanacActivity,
                    "https://fortune.example/guiguzibaishutuiming/index?channel=YOUR_CHANNEL_ID_1",
                    "鬼谷子百数推命"
                )
            }
        })
        TTRxUtils.doubleClick(findViewById(R.id.ll_zyqm), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                WebHelper.showWeb(
                    this@SZAlmanacActivity,
                    "https://naming.example/baziqiming/index?channel=YOUR_CHANNEL_ID_1",
                    "八字起名"
                )
            }
        })
        TTRxUtils.doubleClick(findViewById(R.id.ll_xzpd), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                WebHelper.showWeb(
                    this@SZAlmanacActivity,
                    "https://fortune.example/ziweidoushu/index?channel=YOUR_CHANNEL_ID_1",
                    "紫微斗数排盘"
                )
            }
        })
        TTRxUtils.doubleClick(findViewById(R.id.ll_syxp), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                WebHelper.showWeb(
                    this@SZAlmanacActivity,
                    "https://fortune.example/jingpinshiyexiangpi/index?channel=YOUR_CHANNEL_ID_1",
                    "事业详批"
                )
            }
        })
        TTRxUtils.doubleClick(findViewById(R.id.ll_sss), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                WebHelper.showWeb(
                    this@SZAlmanacActivity,
                    "https://consult.example/sanshengshi/index?channel=YOUR_CHANNEL_ID_2",
                    "三生石"
                )
            }
        })
        TTRxUtils.doubleClick(findViewById(R.id.iv_zwmgxp), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                WebHelper.showWeb(
                    this@SZAlmanacActivity,
                    "https://fortune.example/ziweidoushu/index?channel=YOUR_CHANNEL_ID_1",
                    "紫微斗数排盘"
                )
            }
        })
        TTRxUtils.doubleClick(findViewById(R.id.iv_aisxyjy), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                WebHelper.showWeb(
                    this@SZAlmanacActivity,
                    "https://fortune.example/guiguzibaishutuiming/index?channel=YOUR_CHANNEL_ID_1",
                    "鬼谷子百数推命"
                )
            }
        })
        TTRxUtils.doubleClick(findViewById(R.id.iv_qcsqq), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                WebHelper.showWeb(
                    this@SZAlmanacActivity,
                    "https://fortune.example/qiancaosi/index?channel=YOUR_CHANNEL_ID_1",
                    "浅草寺求签"
                )
            }
        })
        TTRxUtils.doubleClick(findViewById(R.id.iv_lapd), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                WebHelper.showWeb(
                    this@SZAlmanacActivity,
                    "https://fortune.example/baziyinyuan/index?channel=YOUR_CHANNEL_ID_1",
                    "八字姻缘"
                )
            }
        })

        // This reads indexes 0, 1 and 2 as year, month and day, matching dealData's parameter
        // order.
        dealData(cDate[0], cDate[1], cDate[2])
    }

    /**
     * Nothing is loaded here; the first render happens through dealData at the end of initJkView.
     */
    override fun initJkData() {}


    /**
     * Holds the most recent dialog. showDialog replaces it on every call.
     */
    var calendarTSelectDialog: SZCalendarSelectDialog? = null
    private fun showDialog() {
        // A new dialog is created on each tap and seeded with the date currently shown.
        calendarTSelectDialog = SZCalendarSelectDialog(this, mYear, mMonth, mDay)
        if (calendarTSelectDialog != null) {
            calendarTSelectDialog!!.setOnSelectButtonListener(object : SZCalendarSelectDialog.OnSelectButtonListener {
                override fun toDate(year: Int, month: Int, day: Int) {
                    // The picked date goes through the same path as the arrow buttons, so the
                    // header, almanac fields and hour list are all refreshed.
                    dealData(year, month, day)
                }

                override fun toDay() {
                    // Returns to cDate, the date captured when the activity was created.
                    dealData(cDate[0], cDate[1], cDate[2])
                }
            })
        }

        calendarTSelectDialog?.show()
    }

    /**
     * 处理数据
     */
    private fun getLunarData(date: Date) {
        // A Lunar built from the midnight date supplies the day-level values used below. The
        // hour-level values come from separate snapshots further down.
        val calendar = Lunar.fromDate(date)
        // Joins the year, month and day stems and branches, the zodiac, the weekday and the week
        // number from CalendarUtils into one line.
        findViewById<TextView>(R.id.tv_ganzhi_sx_week).text =
            ("" + calendar.yearInGanZhi + "年 " + calendar.monthInGanZhi + "月 " + calendar.dayInGanZhi + "日" +
                    "【属" + calendar.yearShengXiao + "】" + "周" + calendar.weekInChinese + " " +
                    "第" + CalendarUtils.getNumberWeek(mYear, mMonth, mDay) + "周")
        // Adds 2697 to the lunar year and formats it, so a lunar year of 2024 is shown as
        // FormatTest.foematInteger(4721) followed by 年.
        findViewById<TextView>(R.id.tv_hd_year).text =
            "黄帝纪元" + FormatTest.foematInteger(calendar.year + 2697) + "年"
        // Each flow layout is cleared before it is refilled, so moving to another day replaces the
        // chips instead of adding to them.
        if (findViewById<View?>(R.id.fl_yi_text) != null) {
            findViewById<FlowLayout>(R.id.fl_yi_text).removeAllViews()
        }
        if (findViewById<View?>(R.id.fl_ji_text) != null) {
            findViewById<FlowLayout>(R.id.fl_ji_text).removeAllViews()
        }
        // One chip per suitable activity. The chips are inflated with a null parent, so FlowLayout
        // decides their layout parameters when they are added.
        for (value: String? in calendar.dayYi!!) {
            val flowView: View? =
                LayoutInflater.from(this).inflate(R.layout.flow_txt, null, false)
            val tvValue: TextView? = flowView?.findViewById<TextView?>(R.id.tvValue)
            tvValue!!.text = value
            findViewById<FlowLayout>(R.id.fl_yi_text).addView(flowView)
        }
        // Unsuitable activities use a separate chip layout, whose text view id is tv_sz_text
        // rather than tvValue.
        for (value: String? in calendar.dayJi!!) {
            val flowView: View? =
                LayoutInflater.from(this).inflate(R.layout.flow_txt_ji, null, false)
            val tvValue: TextView? = flowView?.findViewById<TextView?>(R.id.tv_sz_text)
            tvValue!!.text = value
            findViewById<FlowLayout>(R.id.fl_ji_text).addView(flowView)
        }
        findViewById<TextView>(R.id.tv_wuxing).text = calendar.dayNaYin
        findViewById<TextView>(R.id.tv_chongsha).text =
            "冲" + calendar.dayChongDesc + " 煞" + calendar.daySha
        findViewById<TextView>(R.id.tv_zhishen).text = calendar.dayTianShen
        findViewById<TextView>(R.id.tv_xingxiu).text =
            ("" + calendar.xiu + "" + calendar.zheng + "" + calendar.xiuLuck)
        findViewById<TextView>(R.id.tv_pengzu).text =
            ("" + calendar.pengZuGan + "" + calendar.pengZuZhi)
        if (findViewById<View?>(R.id.fl_jishenyiqu) != null) {
            findViewById<FlowLayout>(R.id.fl_jishenyiqu).removeAllViews()
        }
        // Auspicious and inauspicious deities both reuse the flow_txt chip layout.
        for (value: String? in calendar.dayJiShen!!) {
            val flowView: View? =
                LayoutInflater.from(this).inflate(R.layout.flow_txt, null, false)
            val tvValue: TextView? = flowView?.findViewById<TextView?>(R.id.tvValue)
            tvValue!!.text = value
            findViewById<FlowLayout>(R.id.fl_jishenyiqu).addView(flowView)
        }
        if (findViewById<View?>(R.id.fl_xiongshenyiji) != null) {
            findViewById<FlowLayout>(R.id.fl_xiongshenyiji).removeAllViews()
        }
        for (value: String? in calendar.dayXiongSha!!) {
            val flowView: View? =
                LayoutInflater.from(this).inflate(R.layout.flow_txt, null, false)
            val tvValue: TextView? = flowView?.findViewById<TextView?>(R.id.tvValue)
            tvValue!!.text = value
            findViewById<FlowLayout>(R.id.fl_xiongshenyiji).addView(flowView)
        }
        findViewById<TextView>(R.id.tv_jinritaishen).text = calendar.dayPositionTai
        // Appends 日 to the day's zhiXing value.
        findViewById<TextView>(R.id.tv_jianchu).text = "" + calendar.zhiXing + "日"
        // A new list is created before the getTimeHL calls below, because getTimeHL adds through a
        // null-safe call and would add nothing to a null list.
        mData = ArrayList()
        // Each of the twelve snapshots below is the shown date at an even hour from 00:00 to
        // 22:00. Each one falls inside the two-hour label passed with it to getTimeHL; for
        // example, 02:00 lies within 01:00-02:59.
        val calendar1 = Lunar.fromDate(
            DateUtils.strToDate(
                (mYear.toString() + "-" + mMonth + "-" + mDay + " " + "00:00"),
                "yyyy-MM-dd HH:mm"
            )
        )
        val calendar2 = Lunar.fromDate(
            DateUtils.strToDate(
                (mYear.toString() + "-" + mMonth + "-" + mDay + " " + "02:00"),
                "yyyy-MM-dd HH:mm"
            )
        )
        val calendar3 = Lunar.fromDate(
            DateUtils.strToDate(
                (mYear.toString() + "-" + mMonth + "-" + mDay + " " + "04:00"),
                "yyyy-MM-dd HH:mm"
            )
        )
        val calendar4 = Lunar.fromDate(
            DateUtils.strToDate(
                (mYear.toString() + "-" + mMonth + "-" + mDay + " " + "06:00"),
                "yyyy-MM-dd HH:mm"
            )
        )
        val calendar5 = Lunar.fromDate(
            DateUtils.strToDate(
                (mYear.toString() + "-" + mMonth + "-" + mDay + " " + "08:00"),
                "yyyy-MM-dd HH:mm"
            )
        )
        val calendar6 = Lunar.fromDate(
            DateUtils.strToDate(
                (mYear.toString() + "-" + mMonth + "-" + mDay + " " + "10:00"),
                "yyyy-MM-dd HH:mm"
            )
        )
        val calendar7 = Lunar.fromDate(
            DateUtils.strToDate(
                (mYear.toString() + "-" + mMonth + "-" + mDay + " " + "12:00"),
                "yyyy-MM-dd HH:mm"
            )
        )
        val calendar8 = Lunar.fromDate(
            DateUtils.strToDate(
                (mYear.toString() + "-" + mMonth + "-" + mDay + " " + "14:00"),
                "yyyy-MM-dd HH:mm"
            )
        )
        val calendar9 = Lunar.fromDate(
            DateUtils.strToDate(
                (mYear.toString() + "-" + mMonth + "-" + mDay + " " + "16:00"),
                "yyyy-MM-dd HH:mm"
            )
        )
        val calendar10 = Lunar.fromDate(
            DateUtils.strToDate(
                (mYear.toString() + "-" + mMonth + "-" + mDay + " " + "18:00"),
                "yyyy-MM-dd HH:mm"
            )
        )
        val calendar11 = Lunar.fromDate(
            DateUtils.strToDate(
                (mYear.toString() + "-" + mMonth + "-" + mDay + " " + "20:00"),
                "yyyy-MM-dd HH:mm"
            )
        )
        val calendar12 = Lunar.fromDate(
            DateUtils.strToDate(
                (mYear.toString() + "-" + mMonth + "-" + mDay + " " + "22:00"),
                "yyyy-MM-dd HH:mm"
            )
        )
        // The call order sets the list order, so the first item is the 23:00-00:59 slot. The 00:00
        // snapshot uses the shown date, not the evening before.
        getTimeHL("23:00-00:59", calendar1)
        getTimeHL("01:00-02:59", calendar2)
        getTimeHL("03:00-04:59", calendar3)
        getTimeHL("05:00-06:59", calendar4)
        getTimeHL("07:00-08:59", calendar5)
        getTimeHL("09:00-10:59", calendar6)
        getTimeHL("11:00-12:59", calendar7)
        getTimeHL("13:00-14:59", calendar8)
        getTimeHL("15:00-16:59", calendar9)
        getTimeHL("17:00-18:59", calendar10)
        getTimeHL("19:00-20:59", calendar11)
        getTimeHL("21:00-22:59", calendar12)


        // Runs last, after mData has been filled with all twelve entries.
        getHourYJ()
    }


    /**
     * Filled by getTimeHL, shown by getHourYJ and passed to the hour detail screen.
     */
    private var mData: ArrayList<TimeParameterBean>? = null
    /**
     * Rebuilds the hour RecyclerView on every render with a new adapter over mData. It does
     * nothing if the view is absent.
     */
    private fun getHourYJ() {
        if (findViewById<View?>(R.id.rcv_time_yj) == null) {
            return
        }
        val hourAdapter = SZHourAdapter()
        findViewById<RecyclerView>(R.id.rcv_time_yj).setLayoutManager(
            LinearLayoutManager(
                this,
                LinearLayoutManager.HORIZONTAL, false
            )
        )
        findViewById<RecyclerView>(R.id.rcv_time_yj).setAdapter(hourAdapter)
        // The adapter receives the mData list instance just built.
        hourAdapter.setNewInstance(mData)

        // Any gesture on the list that ends with ACTION_UP, including the end of a horizontal
        // scroll, triggers a click on ll_hour_yj and opens the detail screen. Returning false
        // leaves the touch for the RecyclerView to scroll normally.
        findViewById<RecyclerView>(R.id.rcv_time_yj).setOnTouchListener(object :
            View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent?): Boolean {
                if (event != null) {
                    when (event.action) {
                        MotionEvent.ACTION_UP -> findViewById<View>(R.id.ll_hour_yj).performClick()
                    }
                }
                return false
            }
        })
    }

    /**
     * This adds one bean per two-hour slot, using the conflict, evil-direction and deity values of
     * the snapshot taken inside that slot. Only four fields get a text prefix; the hour's yi and ji
     * lists are passed through as returned.
     */
    private fun getTimeHL(hourFrame: String, calendar: Lunar) {
        // The conflict text joins the conflicting zodiac, its stem and branch in parentheses, and
        // the evil direction. Each of the four direction strings is prefixed with the deity it
        // belongs to.
        mData?.add(
            TimeParameterBean(
                calendar.timeGan,
                calendar.timeZhi,
                calendar.timeTianShenLuck,
                hourFrame,
                "冲" + calendar.timeChongShengXiao + " " +
                        "(" + calendar.timeChongGan + calendar.timeChong + ")" + " 煞" + calendar.timeSha,
                "财神—" + calendar.timePositionCaiDesc,
                "喜神—" + calendar.timePositionXiDesc,
                "福神—" + calendar.timePositionFuDesc,
                "阳贵—" + calendar.timePositionYangGuiDesc,
                calendar.timeYi,
                calendar.timeJi
            )
        )
    }


    /**
     * 按天数前后切换日期
     *
     * @param operator 偏移天数，负数向前，正数向后
     */
    private fun toLastOrNextDay(operator: Int) {
        // Starts from the date currently shown and lets Calendar handle month and year rollover.
        // For example, 2024-3-1 with operator -1 becomes February 29, so dealData receives 2024, 2
        // and 29.
        val calendar = Calendar.getInstance()
        calendar.time = DateUtils.strToDate("$mYear-$mMonth-$mDay", "yyyy-MM-dd")
        calendar.add(Calendar.DATE, operator)
        dealData(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DATE)
        )
    }
}

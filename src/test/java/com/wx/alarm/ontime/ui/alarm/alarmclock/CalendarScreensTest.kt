/*
 * Robolectric tests that drive the calendar tab of MainActivityZs, SZAlmanacActivity, the date
 * wheel dialog, SZYJSearchActivity and SZYJDetailActivity through their views. The expected dates
 * and lunar text come from com.nlf.calendar's Solar and Lunar. Each test builds an activity, runs
 * the posted main-looper work, and taps views through click. It then reads TextViews, chip groups,
 * adapter data or the next started Intent. The default time zone is set before each test and put
 * back after it, because both today() and Solar read dates in that zone.
 */
package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nlf.calendar.Solar
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.adapter.SZYJAdapter
import com.wx.alarm.ontime.bean.ZSDateBean
import com.wx.alarm.ontime.ui.MainActivityZs
import com.wx.alarm.ontime.ui.home.SZHourYJDetailActivity
import com.wx.alarm.ontime.ui.web.WebActivityTT
import com.wx.alarm.ontime.weiget.ZSCalendarView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CalendarScreensTest {

    private val zone = TimeZone.getDefault()

    /** com.nlf.calendar reads a Date in China time, the time of the app's users. */
    @Before
    fun chinaTime() = TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))

    /**
     * Puts the captured zone back so other test classes in the same JVM see the usual default.
     */
    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /**
     * Runs main-looper tasks that are already due without moving the clock forward, so delayed
     * tasks still wait.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Lays the whole tree out at an exact 1080×6000 size so that RecyclerViews bind rows and
     * calendar cells exist as descendants. The large height leaves room for long lists to bind
     * many rows.
     */
    private fun layout(root: View) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 6000)
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /**
     * Assumes every child of the group is a TextView and keeps the children's order, so results
     * compare directly to ordered lists such as Lunar.dayYi.
     */
    private fun chips(root: View, id: Int): List<String> {
        val group = root.findViewById<ViewGroup>(id)
        return (0 until group.childCount).map { (group.getChildAt(it) as TextView).text.toString() }
    }

    /** Taps the view, then waits a second, as TTRxUtils drops a second tap on it within one. */
    private fun click(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        // idleFor moves the clock forward one second and runs every task that is due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Depth-first and pre-order, with the view itself first, so first { } finds the earliest match
     * in layout order.
     */
    private fun descendants(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { descendants(view.getChildAt(it)) } else emptyList()

    /**
     * Returns a fresh Calendar in the default zone at the current time of day, moved by add days.
     * Calendar.add carries the change across month and year ends, so today(91) can land in a later
     * month.
     */
    private fun today(add: Int = 0) = Calendar.getInstance().apply { add(Calendar.DATE, add) }

    /**
     * Calendar months start at 0, so February (1) becomes 2 to match the 1-based months used by
     * Solar.fromYmd and the titles.
     */
    private fun ymd(c: Calendar) = Triple(c[Calendar.YEAR], c[Calendar.MONTH] + 1, c[Calendar.DAY_OF_MONTH])

    /**
     * Builds the same month-plus-day lunar text the screens show. For example, 2024-02-10 gives
     * "正月初一".
     */
    private fun lunarText(y: Int, m: Int, d: Int) = Solar.fromYmd(y, m, d).lunar.let { it.monthInChinese + "月" + it.dayInChinese }

    /** Turns the wheels of the open date dialog to the day (or lunar day) and taps 确定. */
    private fun pickInDialog(year: Int, month: Int, day: Int, lunar: Boolean = false) {
        // Needs the previous tap to have opened the date dialog. getLatestDialog returns the most
        // recently shown dialog.
        val dialog = ShadowDialog.getLatestDialog()
        // The lunar switch is tapped before the wheels are set, so the values below are read as
        // lunar ones. In dateWheelsPickALeapLunarMonth, a month value of 2 in 2023 lands on 闰二月.
        if (lunar) dialog.findViewById<View>(R.id.select_calendar_lunar).performClick()
        val wheels = dialog.findViewById<ViewGroup>(R.id.vv_select_calendar_calendar_view)
        // The wheel container's children are taken as year, month and day pickers, in that order,
        // and are set in that order.
        listOf(year, month, day).forEachIndexed { i, v -> (wheels.getChildAt(i) as NumberPicker).value = v }
        dialog.findViewById<View>(R.id.select_calendar_sure).performClick()
        idle()
    }

    /**
     * type 1 lists 宜 days and type 2 lists 忌 days, as the titles "近期宜嫁娶…" and "忌嫁娶" in the tests
     * show.
     */
    private fun startDetail(type: Int, content: String) = Robolectric.buildActivity(SZYJDetailActivity::class.java,
        Intent().putExtra("type", type).putExtra("content", content)).setup().get().also { idle() }

    /**
     * Turns the adapter's Dates into "yyyy-MM-dd" strings such as "2024-02-02" so they compare
     * with Solar.toYmd.
     */
    private fun listedDays(detail: SZYJDetailActivity) =
        (detail.findViewById<RecyclerView>(R.id.rl_day).adapter as SZYJAdapter).data.map { Solar.fromDate(it).toYmd() }

    @Test
    fun calendarTabPagesPicksDaysAndGoesBackToToday() {
        val main = Robolectric.buildActivity(MainActivityZs::class.java).setup().get()
        idle()
        // Tapping ll_two switches to the calendar tab. ZSCalendarFragment is looked up only after
        // this switch.
        click(main.window.decorView, R.id.ll_two)
        val view = main.supportFragmentManager.fragments.first { it is ZSCalendarFragment }.requireView()
        layout(main.window.decorView)
        val (ty, tm, td) = ymd(today())
        // A cell is the TextView whose ZSDateBean tag holds the wanted solar year, month and day.
        // The cells only exist after layout.
        fun cell(y: Int, m: Int, d: Int) = descendants(view.findViewById<ZSCalendarView>(R.id.calendarView))
            .first { (it.tag as? ZSDateBean)?.solar?.toList() == listOf(y, m, d) } as TextView
        assertEquals("${ty}年${tm}月", text(view, R.id.tv_title))
        assertEquals(lunarText(ty, tm, td), text(view, R.id.tv_lunarDay))
        assertTrue(cell(ty, tm, td).isSelected && cell(ty, tm, td).text.startsWith("$td\n"))
        // iv_today stays hidden while today is shown and appears once another date is picked.
        assertEquals(View.GONE, view.findViewById<View>(R.id.iv_today).visibility)

        click(view, R.id.tv_title)
        pickInDialog(2024, 2, 10)
        assertEquals("2024年2月", text(view, R.id.tv_title))
        assertEquals("正月初一", text(view, R.id.tv_lunarDay))
        // 2024-02-10 falls on a Saturday in the 6th week of the year.
        assertEquals("第6周 周六 宜忌", text(view, R.id.tv_week))
        assertEquals("甲辰年 甲辰日[属龙]", text(view, R.id.tv_attributes))
        assertEquals("覆灯火", text(view, R.id.tv_wuxing))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.iv_today).visibility)

        // Paging on after the dialog lands on day 1, paging back on the month's last day.
        val pager = view.findViewById<ZSCalendarView>(R.id.calendarView)
        pager.setCurrentItem(pager.currentItem + 1, false)
        idle()
        assertEquals("2024年3月", text(view, R.id.tv_title))
        // Since 正月初一 is Feb 10, Feb 29 (the last day of February 2024) is 正月二十 and Mar 1 is 正月廿一.
        assertEquals("正月廿一", text(view, R.id.tv_lunarDay))
        assertEquals("海中金", text(view, R.id.tv_wuxing))
        pager.setCurrentItem(pager.currentItem - 1, false)
        idle()
        assertEquals("正月二十", text(view, R.id.tv_lunarDay))

        cell(2024, 2, 10).performClick()
        idle()
        assertEquals("正月初一", text(view, R.id.tv_lunarDay))
        assertTrue(cell(2024, 2, 10).isSelected)

        // The today button brings both the title and the selection back to the current month and
        // hides itself again.
        click(view, R.id.iv_today)
        assertEquals("${ty}年${tm}月", text(view, R.id.tv_title))
        assertEquals(View.GONE, view.findViewById<View>(R.id.iv_today).visibility)

        click(view, R.id.ll_lunarDay)
        // nextStartedActivity removes the Intent it returns, so each later call sees only newer
        // starts.
        assertEquals(SZAlmanacActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // There are 12 rows, one for each two-hour 时辰 of the selected day.
        assertEquals(12, view.findViewById<RecyclerView>(R.id.rcv_time_yj).adapter!!.itemCount)
        click(view, R.id.ll_hour_yj)
        assertEquals(SZHourYJDetailActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The hour list reaches SZHourYJDetailActivity through its static mData, not through the
        // Intent.
        assertEquals(12, SZHourYJDetailActivity.mData!!.size)
    }

    @Test
    fun almanacStepsDaysPicksADateAndOpensItsPages() {
        val almanac = Robolectric.buildActivity(SZAlmanacActivity::class.java).setup().get()
        idle()
        val root = almanac.window.decorView
        val (ty, tm, td) = ymd(today())
        assertEquals("${ty}年${tm}月${td}日", text(root, R.id.tv_title))
        // The chips must equal the library's 宜 list for today, in the library's order.
        assertEquals(Solar.fromYmd(ty, tm, td).lunar.dayYi, chips(root, R.id.fl_yi_text))
        // iv_right and iv_left each move the day by one, so right then left returns to today.
        click(root, R.id.iv_right)
        val (ny, nm, nd) = ymd(today(1))
        assertEquals("${ny}年${nm}月${nd}日", text(root, R.id.tv_title))
        click(root, R.id.iv_left)
        assertEquals("${ty}年${tm}月${td}日", text(root, R.id.tv_title))

        click(root, R.id.tv_title)
        pickInDialog(2024, 2, 10)
        assertEquals("2024年2月10日", text(root, R.id.tv_title))
        assertEquals("正月初一", text(root, R.id.tv_lunarDay))
        assertEquals("甲辰年 丙寅月 甲辰日【属龙】周六 第6周", text(root, R.id.tv_ganzhi_sx_week))
        assertEquals("黄帝纪元四千七百二十一年", text(root, R.id.tv_hd_year))
        assertEquals(listOf("嫁娶", "开光", "求嗣", "会亲友", "安床", "牧养", "塑绘", "针灸"), chips(root, R.id.fl_yi_text))
        assertEquals(listOf("入宅", "移徙", "出火", "分居", "安香", "作灶", "开市", "交易", "立券", "安葬", "动土", "伐木"),
            chips(root, R.id.fl_ji_text))
        assertEquals("覆灯火", text(root, R.id.tv_wuxing))
        assertEquals("冲(戊戌)狗 煞南", text(root, R.id.tv_chongsha))
        assertEquals("氐土凶", text(root, R.id.tv_xingxiu))

        // The hour of 23:00-00:59 is 甲子, unlucky, with its own 宜 and 忌.
        click(root, R.id.ll_hour_yj)
        // mData is filled by the ll_hour_yj tap. The first entry is the 子 hour, which spans
        // 23:00–00:59.
        val hours = SZHourYJDetailActivity.mData!!
        assertEquals(12, hours.size)
        assertEquals(listOf("23:00-00:59", "甲", "子", "凶", "修造 动土"),
            hours[0].let { listOf(it.time, it.gan, it.hour, it.type, it.ji!!.joinToString(" ")) })
        // The activity is built from the Intent the almanac actually started, so it runs with
        // whatever extras the almanac set.
        val detail = Robolectric.buildActivity(SZHourYJDetailActivity::class.java, shadowOf(almanac).nextStartedActivity)
            .setup().get()
        idle()
        val list = detail.findViewById<RecyclerView>(R.id.rcv_hour)
        layout(detail.window.decorView)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("甲子时", text(row, R.id.tv_hour))
        // A row bound again shows its chips once.
        list.adapter!!.notifyDataSetChanged()
        layout(detail.window.decorView)
        // The whole chip list is compared, so a chip left over from the first bind would make the
        // list longer and fail.
        assertEquals(hours[0].yi, chips(list.findViewHolderForAdapterPosition(0)!!.itemView, R.id.flow_layout1))

        click(root, R.id.tv_jr_search)
        assertEquals(SZYJSearchActivity::class.java.name, shadowOf(almanac).nextStartedActivity.component!!.className)
        click(root, R.id.iv_ljcs)
        val web = shadowOf(almanac).nextStartedActivity
        assertEquals(WebActivityTT::class.java.name, web.component!!.className)
        assertEquals("热门测算", web.getStringExtra(WebActivityTT.EXTRA_TITLE))
    }

    @Test
    fun dateWheelsPickALeapLunarMonth() {
        val almanac = Robolectric.buildActivity(SZAlmanacActivity::class.java).setup().get()
        idle()
        val root = almanac.window.decorView
        click(root, R.id.tv_title)
        // The wheel container is taken before picking so the day wheel's labels can be read after
        // the dialog closes.
        val wheels = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.vv_select_calendar_calendar_view)
        // 2023 has 闰二月 (the third month of its year); its first day is 2023-03-22.
        pickInDialog(2023, 2, 1, lunar = true)
        assertEquals("初一", (wheels.getChildAt(2) as NumberPicker).displayedValues[0])
        // The title shows the solar date, while tv_lunarDay shows the leap-month name.
        assertEquals("2023年3月22日", text(root, R.id.tv_title))
        assertEquals("闰二月初一", text(root, R.id.tv_lunarDay))
    }

    @Test
    fun searchChoosesJiAndAMatterAndListsItsDays() {
        val search = Robolectric.buildActivity(SZYJSearchActivity::class.java).setup().get()
        idle()
        // tv_ji switches the grid to 忌 matters, so tapping 嫁娶 below sends type 2.
        click(search.window.decorView, R.id.tv_ji)
        layout(search.window.decorView)
        val grid = search.findViewById<RecyclerView>(R.id.rcv_yj)
        descendants(grid).first { it.id == R.id.tv_grid_text && (it as TextView).text == "嫁娶" }.performClick()
        val started = shadowOf(search).nextStartedActivity
        assertEquals(SZYJDetailActivity::class.java.name, started.component!!.className)
        // The default of 1 means a missing extra would fail here rather than pass.
        assertEquals(2, started.getIntExtra("type", 1))
        assertEquals("嫁娶", started.getStringExtra("content"))

        val detail = startDetail(2, "嫁娶")
        assertEquals("忌嫁娶", text(detail.window.decorView, R.id.tv_yj_title))
        // Covers today through today+90 (91 days) and keeps the days whose 忌 list contains 嫁娶, in
        // date order.
        val expected = (0..90).map { today(it) }.filter { Solar.fromCalendar(it).lunar.dayJi.contains("嫁娶") }
        assertEquals(expected.map { Solar.fromCalendar(it).toYmd() }, listedDays(detail))
        // s_v narrows the list to Saturdays and Sundays and rewrites the count in the single
        // fl_content header.
        click(detail.window.decorView, R.id.s_v)
        val weekends = expected.filter { it[Calendar.DAY_OF_WEEK] == Calendar.SATURDAY || it[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY }
        assertEquals(weekends.map { Solar.fromCalendar(it).toYmd() }, listedDays(detail))
        val header = detail.findViewById<ViewGroup>(R.id.fl_content)
        assertEquals(1, header.childCount)
        assertEquals("近期忌嫁娶的日子共有 ${weekends.size} 天", (header.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun daySearchKeepsToItsRangeEnds() {
        val detail = startDetail(1, "嫁娶")
        val root = detail.window.decorView
        val (ty, tm, td) = ymd(today())
        // An end on the start day is taken, one more than 90 days on is refused.
        click(root, R.id.ll_end_time)
        pickInDialog(ty, tm, td)
        assertNull(ShadowToast.getTextOfLatestToast())
        // The end date shows unpadded month and day followed by a space, e.g. "2024.2.9 ".
        assertTrue(text(root, R.id.tv_end_time).startsWith("$ty.$tm.$td "))
        val (fy, fm, fd) = ymd(today(91))
        click(root, R.id.ll_end_time)
        // today+91 is one day past the limit. After the toast, the end date stays at today.
        pickInDialog(fy, fm, fd)
        assertEquals("抱歉，只能查询90天之内的信息，请重新选择", ShadowToast.getTextOfLatestToast())
        assertTrue(text(root, R.id.tv_end_time).startsWith("$ty.$tm.$td "))

        // 2024-02-02 and 02-09 are good for 嫁娶 in 02-01 … 02-09; so is 02-10, past the end.
        click(root, R.id.ll_start_time)
        // Start and end are both set before listing, so 2024-02-10 is left out even though it is
        // good for 嫁娶.
        pickInDialog(2024, 2, 1)
        click(root, R.id.ll_end_time)
        pickInDialog(2024, 2, 9)
        assertEquals(listOf("2024-02-02", "2024-02-09"), listedDays(detail))
        assertEquals("近期宜嫁娶的日子共有 2 天", text(root, R.id.jsDescribe_Label))
    }
}

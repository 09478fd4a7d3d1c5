/*
 * Shows a month calendar as pages of a ViewPager, one page per month, and maps page positions to
 * year and month by plain arithmetic. The adapter builds a 6 by 7 grid of TextViews for each page.
 * bindMonth fills that grid from the lunar calendar library and tags each real day with a
 * ZSDateBean. The pages map holds every live page, so a new choice can be redrawn on all of them.
 * A tap on a day goes through selectDate, which rebinds the pages and pages to the day's month,
 * then tells the choose listener. Callers set the start month first and then call refresh, which
 * creates the adapter.
 */
package com.wx.alarm.ontime.weiget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.nlf.calendar.Solar
import com.nlf.calendar.util.SolarUtil
import com.wx.alarm.ontime.bean.ZSDateBean

import java.util.Calendar

import lib.view.calendar.core.listener.OnPagerChangeListener
import lib.view.calendar.core.listener.OnSingleChooseListener

/**
 * Month calendar: one page per month from 1901.1 to 2099.12, each a grid of six weeks (Sunday
 * first) whose days show their lunar day under the number (the solar term, or the month on the
 * first day of a lunar month). One day is chosen at a time; today is drawn in the accent colour.
 */
class ZSCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /**
     * Both default to the current month of the device calendar, with months counted 1 to 12 (hence
     * the +1 on Calendar.MONTH). refresh pages to them.
     */
    private var startYear = Calendar.getInstance().get(Calendar.YEAR)
    private var startMonth = Calendar.getInstance().get(Calendar.MONTH) + 1
    /**
     * The chosen day as [year, month, day]. Null means no day is chosen, and bindMonth then
     * highlights nothing.
     */
    private var chosen: IntArray? = null
    private var pagerChangeListener: OnPagerChangeListener? = null
    private var singleChooseListener: OnSingleChooseListener? = null
    /**
     * Live pages by position, filled in instantiateItem and emptied in destroyItem, so selectDate
     * rebinds only what the pager holds.
     */
    private val pages = HashMap<Int, LinearLayout>()

    /** The chosen day as "year.month.day". */
    var date: String?
        get() = chosen?.joinToString(".")
        set(value) {
            // "2024.3.5" gives [2024, 3, 5], and null clears the choice. A part that is not a
            // number throws NumberFormatException. Cells show the new value only the next time
            // bindMonth runs.
            chosen = value?.split(".")?.map { it.trim().toInt() }?.toIntArray()
        }

    init {
        // Reports each selected page as its year and month; position 1478, for example, goes out
        // as [2024, 3].
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                pagerChangeListener?.onPagerChanged(position, intArrayOf(yearOf(position), monthOf(position)))
            }
        })
    }

    /** The month shown first, as "year.month"; refresh() pages to it. */
    fun setYearMonth(yearMonth: String) {
        // "2024.3" sets 2024 and 3. Text without a dot throws IndexOutOfBoundsException on
        // parts[1]. The pager does not move until refresh.
        val parts = yearMonth.split(".")
        startYear = parts[0].trim().toInt()
        startMonth = parts[1].trim().toInt()
    }

    fun refresh() {
        // The old adapter's pages are dropped first, because the new adapter builds its own pages
        // and the map must hold only those.
        pages.clear()
        adapter = MonthAdapter()
        // Without a smooth scroll, the pager jumps straight to the start month instead of
        // animating through years of pages.
        setCurrentItem(positionOf(startYear, startMonth), false)
    }

    /** The listener is told of the page shown now at once, and of each page change after. */
    fun setOnPagerChangeListener(listener: OnPagerChangeListener?) {
        pagerChangeListener = listener
        // With no adapter there is no current page to report yet; the page listener reports the
        // first page change later.
        if (adapter != null) {
            listener?.onPagerChanged(currentItem, intArrayOf(yearOf(currentItem), monthOf(currentItem)))
        }
    }

    fun setOnSingleChooseListener(listener: OnSingleChooseListener?) {
        singleChooseListener = listener
    }

    /** Chooses the day and pages to its month. */
    fun selectDate(year: Int, month: Int, day: Int) {
        chosen = intArrayOf(year, month, day)
        // Rebinding every live page clears the highlight from the old day and draws it on the new
        // one, including neighbouring pages the pager keeps off screen.
        pages.forEach { (position, page) -> bindMonth(page, position) }
        val position = positionOf(year, month)
        // With no adapter yet, the choice is only stored, and it shows once refresh binds pages.
        if (adapter != null && position != currentItem) {
            setCurrentItem(position, false)
        }
    }

    fun goToToday() {
        val today = Calendar.getInstance()
        selectDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH))
    }

    /**
     * Months count from January of FIRST_YEAR. 2024.3 gives (2024 - 1901) * 12 + 2 = 1478. yearOf
     * and monthOf undo this: 1478 / 12 = 123 and 1478 % 12 = 2.
     */
    private fun positionOf(year: Int, month: Int) = (year - FIRST_YEAR) * 12 + month - 1

    private fun yearOf(position: Int) = FIRST_YEAR + position / 12

    private fun monthOf(position: Int) = position % 12 + 1

    /**
     * Six rows of seven equal-weight cells are enough for any month: at most six leading blanks
     * plus 31 days fill 37 of the 42 cells. Every cell shares onDayClick, and bindMonth fills the
     * cells later.
     */
    private fun newMonthPage(): LinearLayout {
        val page = LinearLayout(context)
        page.orientation = LinearLayout.VERTICAL
        for (week in 0 until 6) {
            val row = LinearLayout(context)
            row.orientation = LinearLayout.HORIZONTAL
            for (weekDay in 0 until 7) {
                val cell = TextView(context)
                cell.gravity = Gravity.CENTER
                cell.textSize = 15f
                cell.setOnClickListener { onDayClick(it) }
                row.addView(cell, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
            }
            page.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        return page
    }

    private fun bindMonth(page: LinearLayout, position: Int) {
        val year = yearOf(position)
        val month = monthOf(position)
        val today = Calendar.getInstance()
        // The weekday of the 1st, from the library's Solar, serves as the number of blank cells
        // before day 1.
        val offset = Solar.fromYmd(year, month, 1).week
        val days = SolarUtil.getDaysOfMonth(year, month)
        for (index in 0 until 42) {
            // A cell index from 0 to 41 maps to row index / 7 and column index % 7.
            val cell = (page.getChildAt(index / 7) as LinearLayout).getChildAt(index % 7) as TextView
            // If the 1st falls on weekday 3, cells 0 to 2 get days -2 to 0 and stay blank, and
            // cell 3 shows day 1.
            val day = index - offset + 1
            if (day < 1 || day > days) {
                cell.text = ""
                // A blank cell loses its tag, clickability and background, because a page is
                // rebound in place and would otherwise keep values from an earlier bind.
                // onDayClick ignores untagged cells.
                cell.tag = null
                cell.isClickable = false
                cell.background = null
                continue
            }
            val lunar = Solar.fromYmd(year, month, day).lunar
            // A solar term takes precedence. Otherwise the first day of a lunar month shows the
            // month name, and any other day shows its lunar day name.
            val lunarText = when {
                lunar.jieQi.isNotEmpty() -> lunar.jieQi
                lunar.day == 1 -> lunar.monthInChinese + "月"
                else -> lunar.dayInChinese
            }
            val bean = ZSDateBean()
            bean.setSolar(year, month, day)
            bean.lunar = arrayOf(lunar.monthInChinese + "月", lunar.dayInChinese)
            bean.term = lunar.jieQi
            bean.type = 1
            // onDayClick reads this bean back and hands it to the choose listener.
            cell.tag = bean
            val label = SpannableString("$day\n$lunarText")
            // Only the lunar text after the newline is shrunk to 65%; its span is counted back
            // from the end of the label.
            label.setSpan(RelativeSizeSpan(0.65f), label.length - lunarText.length, label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            cell.text = label
            val isChosen = chosen?.let { it[0] == year && it[1] == month && it[2] == day } == true
            val isToday = today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) + 1 == month &&
                    today.get(Calendar.DAY_OF_MONTH) == day
            cell.isSelected = isChosen
            // Chosen beats today. The chosen day is white on an accent oval, today (when not
            // chosen) has accent text, and all other days are dark grey.
            cell.setTextColor(if (isChosen) Color.WHITE else if (isToday) ACCENT else Color.parseColor("#333333"))
            cell.background = if (isChosen) GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(ACCENT)
            } else null
        }
    }

    private fun onDayClick(cell: View) {
        // Blank cells carry no bean, so a click on one returns here.
        val bean = cell.tag as? ZSDateBean ?: return
        // The choice is stored and drawn before the listener runs, so date already reads the
        // tapped day inside the listener.
        selectDate(bean.solar[0], bean.solar[1], bean.solar[2])
        singleChooseListener?.onSingleChoose(cell, bean)
    }

    private inner class MonthAdapter : PagerAdapter() {
        /**
         * 199 years of 12 months give 2388 pages, at positions 0 to 2387.
         */
        override fun getCount() = (LAST_YEAR - FIRST_YEAR + 1) * 12

        /**
         * Each page is its own key, because instantiateItem returns the page view itself.
         */
        override fun isViewFromObject(view: View, item: Any) = view === item

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = newMonthPage()
            bindMonth(page, position)
            pages[position] = page
            container.addView(page)
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            pages.remove(position)
            container.removeView(item as View)
        }
    }

    companion object {
        private const val FIRST_YEAR = 1901
        private const val LAST_YEAR = 2099
        private val ACCENT = Color.parseColor("#FF5A81")
    }
}

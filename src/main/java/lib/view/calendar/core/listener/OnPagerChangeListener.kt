package lib.view.calendar.core.listener

/**
 * Told by ZSCalendarView which month page is shown: its position and [year, month].
 */
interface OnPagerChangeListener {
    fun onPagerChanged(position: Int, dates: IntArray)
}

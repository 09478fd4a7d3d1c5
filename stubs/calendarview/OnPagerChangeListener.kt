/*
 * Stand-in: the month-page listener of the calendar view library (lib.view.calendar.core.listener) that
 * ZSCalendarFragment implements and weiget/ZSCalendarView calls.
 */
package lib.view.calendar.core.listener

/**
 * Told by ZSCalendarView which month page is shown: its position and [year, month].
 */
interface OnPagerChangeListener {
    fun onPagerChanged(position: Int, dates: IntArray)
}

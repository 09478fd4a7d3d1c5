/*
 * Stand-in: the day-tap listener of the calendar view library (lib.view.calendar.core.listener) that
 * ZSCalendarFragment implements and weiget/ZSCalendarView calls.
 */
package lib.view.calendar.core.listener

import android.view.View

import com.wx.alarm.ontime.bean.ZSDateBean

/**
 * Told by ZSCalendarView which day was tapped; date.solar holds [year, month, day].
 */
interface OnSingleChooseListener {
    fun onSingleChoose(view: View, date: ZSDateBean)
}

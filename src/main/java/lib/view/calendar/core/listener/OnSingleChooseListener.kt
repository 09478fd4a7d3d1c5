package lib.view.calendar.core.listener

import android.view.View

import com.wx.alarm.ontime.bean.ZSDateBean

/**
 * Told by ZSCalendarView which day was tapped; date.solar holds [year, month, day].
 */
interface OnSingleChooseListener {
    fun onSingleChoose(view: View, date: ZSDateBean)
}

/*
 * Toggles one weekday's bit in the activity's selectDays mask when its day label is tapped, then
 * restyles that label to match.
 */
package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.view.View
import android.widget.TextView
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.alarm.util.Config

class DayClickListener(
        private val pow: Int,
        private val day: TextView,
        private val activity: AddAlarmActivityTT,
        private val dayLetters: ArrayList<*>
) : View.OnClickListener {

  override fun onClick(v: View?) {
    if (activity.selectDays < 0) activity.selectDays = 0
    // selected is true when pow's bit is clear, so this tap turns it on. For example, selectDays 5
    // and pow 2 gives 5 and 2 = 0, so selected is true.
    val selected = activity.selectDays and pow == 0
    activity.selectDays = if (selected) {
      Config.addBit(activity.selectDays, pow)
    } else {
      Config.removeBit(activity.selectDays, pow)
    }
    day.setBackground(Config.getProperDayDrawable(activity, selected))
    day.setTextColor(activity.resources.getColor(
            if (selected) R.color.color_white else R.color.color_black
    ))
  }
}

package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.widget.SeekBar
import android.widget.TextView
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.alarm.util.UnitUtils
import com.wx.alarm.ontime.util.TTLogUtils

class DelaySeekBarListener(private val activity: AddAlarmActivityTT, private val tvMinute: TextView?,
                           private val delaySeekbar: SeekBar) : SeekBar.OnSeekBarChangeListener {
  override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    // selectMinute holds minutes from UnitUtils.getDelayMinute, not the raw progress.
    activity.selectMinute = UnitUtils.getDelayMinute(progress)
    tvMinute?.setText("${activity.selectMinute}分钟")
    activity.findViewById<TextView>(R.id.tv_alarm_sleep).text = "${activity.selectMinute}分钟"
  }

  override fun onStartTrackingTouch(seekBar: SeekBar?) {

  }

  override fun onStopTrackingTouch(seekBar: SeekBar?) {
    TTLogUtils.e("seekBar minute=${seekBar!!.progress}")
    // Writes the minute value back as progress. If it differs from the current progress,
    // onProgressChanged runs again with it.
    delaySeekbar.progress = activity.selectMinute
  }

}

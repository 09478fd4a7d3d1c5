/*
 * Fills the delay popup's content view. The seek bar and its label start from the activity's
 * selectMinute. Each later change writes the value back to selectMinute and mirrors it into both
 * the popup label and the activity's tv_alarm_sleep text, with values below 5 raised to 5.
 */
package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.alarm.view.CommonPoPWindow

class DelayPopupCallback(private val activity: AddAlarmActivityTT) : CommonPoPWindow.PopCallback {
    override fun getPopWindowChildView(contentView: View?) {
        val sbMinute: SeekBar? = contentView?.findViewById(R.id.sb_delay_minute)
        val tvDelay: TextView? = contentView?.findViewById(R.id.tv_delay_rule)
        // The listener is attached after this assignment, so the initial progress is neither
        // written back nor clamped.
        sbMinute?.progress = activity.selectMinute
        tvDelay?.text = "${activity.selectMinute}分钟"
        sbMinute?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                var p = progress
                if (p < 5) {
                    //限制最小值为5
                    p = 5
                    // For example, dragging to 3 leaves the bar, selectMinute and both labels at
                    // 5.
                    seekBar?.progress = p
                }
                activity.selectMinute = p
                tvDelay?.text = "${p}分钟"
                activity.findViewById<TextView>(R.id.tv_alarm_sleep).text = "${p}分钟"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
    }

}

package com.wx.alarm.ontime.dialog

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.alarm.schedule.bean.Schedule
import com.wx.alarm.ontime.ui.alarm.util.Config
import java.text.DecimalFormat
import org.jetbrains.anko.sdk27.coroutines.onClick

//日程到达开始时间提醒
class ScheduleRemindDialog(context: Context, private var schedule: Schedule) : TTBaseDialog(context) {
    /**
     * The "00" pattern pads minutes to two digits, so minute 5 prints as "05" while the hour is
     * not padded (9:05).
     */
    private var decimalFormat: DecimalFormat = DecimalFormat("00")

    @SuppressLint("SetTextI18n")
    override fun init() {
        findViewById<TextView>(R.id.dialog_schedule_remind_begin).text = "本条开始时间：" + schedule.beginHour + ":" + decimalFormat.format(schedule.beginMinute)
        findViewById<TextView>(R.id.dialog_schedule_remind_message).text = schedule.content
        findViewById<TextView>(R.id.dialog_schedule_remind_ten_late).onClick {
            // Passes 10 * 60 = 600 as the delay argument before closing.
            Config.setupScheduleClock(schedule, 10 * 60)
            dismiss()
        }
        findViewById<TextView>(R.id.dialog_schedule_remind_i_know).onClick {
            dismiss()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_schedule_remind
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }
}

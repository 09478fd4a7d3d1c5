package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.text.TextUtils
import android.widget.TextView

import com.umeng.analytics.MobclickAgent
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.dialog.TTEditAlarmNameDialog
import com.wx.alarm.ontime.util.TTRxUtils

class AlarmLabelClickListener(private val activity: AddAlarmActivityTT) : TTRxUtils.OnEvent {
    override fun onEventClick() {
        MobclickAgent.onEvent(activity, "Select_Alarm_Label")
        activity.setDismiss()
        activity.mTTEditAlarmNameDialog = TTEditAlarmNameDialog(activity, activity.selectLabel)
        activity.mTTEditAlarmNameDialog?.setOnSelectButtonListener(object : TTEditAlarmNameDialog.OnSelectButtonListener {
            override fun sure(name: String?) {
                // A null or empty name keeps the previous label, but the text view is refreshed
                // either way.
                if (!TextUtils.isEmpty(name)) {
                    activity.selectLabel = name!!
                }
                val tvAlarmLabel = activity.findViewById<TextView>(R.id.tv_alarm_name)
                tvAlarmLabel.text = activity.selectLabel
            }

        })
        activity.mTTEditAlarmNameDialog?.show()
    }

}

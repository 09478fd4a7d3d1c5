package com.wx.alarm.ontime.ui.alarm.alarmclock

import com.wx.alarm.ontime.dialog.TTTimeSelectHourDialog
import com.wx.alarm.ontime.util.TTRxUtils

class TimeSelectClickListener(private val activity: AddAlarmActivityTT) : TTRxUtils.OnEvent {
    override fun onEventClick() {
        //选择小时，分钟
        activity.setDismiss()
        // The dialog takes minutes since midnight, e.g. 7:30 becomes 450; the answer is split
        // back, 450 into hour 7, minute 30.
        activity.mTTTimeSelectHourDialog = TTTimeSelectHourDialog(activity, activity.hour * 60 + activity.minute)
        activity.mTTTimeSelectHourDialog?.setOnSelectButtonListener(object : TTTimeSelectHourDialog.OnSelectButtonListener {
            override fun sure(minute: Int) {
                activity.initAngle(minute / 60, minute % 60)
            }

        })
        activity.mTTTimeSelectHourDialog?.show()
    }

}

package com.wx.alarm.ontime.ui.alarm.alarmclock

import com.umeng.analytics.MobclickAgent
import com.wx.alarm.ontime.dialog.TTDeleteReminderDialog
import com.wx.alarm.ontime.ui.alarm.util.AlarmClockUtils
import com.wx.alarm.ontime.util.TTRxUtils

class DeleteAlarmClickListener(private val activity: AddAlarmActivityTT) : TTRxUtils.OnEvent {
    override fun onEventClick() {
        MobclickAgent.onEvent(activity, "Delete_Alarm")
        activity.setDismiss()
        val mTTDeleteReminderDialog = TTDeleteReminderDialog(activity, "是否删除该闹钟")
        mTTDeleteReminderDialog.setSuListen(object : TTDeleteReminderDialog.Linsten {
            // Deletion, notifying and closing run only after the user confirms. The listener is
            // static and may be unset, so the notify step is then skipped.
            override fun onClick() {
                AlarmClockUtils.deleteAlarmList(AddAlarmActivityTT.alarm)
                AddAlarmActivityTT.editAlarmInterface?.edit("delete_alarm")
                activity.finish()
            }
        })
        mTTDeleteReminderDialog.show()
    }

}

/*
 * Turns scheduled reminder broadcasts into user-facing alerts, choosing the alert by which id
 * extra the intent carries. An alarm id opens the reminder screen directly. Schedule, birthday and
 * anniversary ids look up their record and build a message. That message becomes a status-bar
 * notification when the app is in the background or no activity is current, or a dialog on the
 * current activity otherwise. showNotification keeps a rolling notification id in MMKV storage so
 * that successive notifications stack instead of replacing each other.
 */
package com.wx.alarm.ontime.receiver

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import android.widget.RemoteViews

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.dialog.RemindDialog
import com.wx.alarm.ontime.dialog.ScheduleRemindDialog
import com.wx.alarm.ontime.ui.MainActivityZs
import com.wx.alarm.ontime.ui.alarm.alarmclock.ReminderActivityTT
import com.wx.alarm.ontime.ui.alarm.util.BirthdayUtils
import com.wx.alarm.ontime.ui.alarm.util.CommemorationDayUtils
import com.wx.alarm.ontime.ui.alarm.util.ScheduleUtils
import com.wx.alarm.ontime.util.ActivityUtil
import com.wx.alarm.ontime.util.TTAppRomutils
import com.wx.alarm.ontime.util.TTMmkvUtil
import com.wx.alarm.ontime.util.TTNotificationsUtils

import java.text.DecimalFormat

import androidx.core.app.NotificationCompat

class AlarmReceiver : BroadcastReceiver() {
    /**
     * Only the most recent dialog is held here; each matching broadcast overwrites the field.
     */
    var remindDialog: RemindDialog? = null
    /**
     * Rebuilt on every showNotification call, so nothing carries over between notifications.
     */
    var builder: NotificationCompat.Builder? = null
    var scheduleRemindDialog: ScheduleRemindDialog? = null
    /**
     * Pads minutes to two digits, so a beginMinute of 5 renders as "05" and a time reads "9:05".
     */
    val df = DecimalFormat("00")

    /**
     * Suppresses lint's API-level warnings for the whole method.
     */
    @SuppressLint("NewApi")
    override fun onReceive(context: Context, intent: Intent) {
        Log.e("AlarmReceiver","---------------------")
        // With no extras at all, the receiver does nothing. The keys are tested in a fixed order,
        // so an intent carrying several ids is handled only as the first match: alarm, then
        // schedule, birthday and anniversary.
        intent.extras?.let {
            if (it.containsKey("alarm_id")) {
                Log.e("AlarmReceiver","ALARM_ID")
                val alarmId = intent.getIntExtra("alarm_id", -1)
                val reminderIntent = Intent(context, ReminderActivityTT::class.java)
                // A receiver context is not an activity, so starting an activity from it needs a
                // new task.
                reminderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                reminderIntent.putExtra("alarm_id", alarmId)
                context.startActivity(reminderIntent)
            } else if (it.containsKey("schedule_id")) {
                Log.e("AlarmReceiver","SCHEDULE_ID")
                val beginHour: Int?
                val beginMinute: Int?
                val schedule = intent.getIntExtra("schedule_id",-1).let { id -> ScheduleUtils.getScheduleWithId(id) }
                // The background case always uses a notification, and only if the user has
                // notifications enabled; otherwise the reminder is silently dropped.
                if (!TTAppRomutils.appOnForeground(context)) {
                    if (TTNotificationsUtils.areNotificationsEnabled(context)){
                        beginHour = schedule?.beginHour
                        beginMinute = schedule?.beginMinute
                        showNotification(context,"您有1条提醒，日程即将开始","$beginHour:${df.format(beginMinute)}")
                    }
                } else {
                    // Even in the foreground there may be no tracked activity to host a dialog, so
                    // this falls back to the same notification path.
                    if (ActivityUtil.getCurrentActivity() == null) {
                        if (TTNotificationsUtils.areNotificationsEnabled(context)){
                            beginHour = schedule?.beginHour
                            beginMinute = schedule?.beginMinute
                            showNotification(context,"您有1条提醒，日程即将开始","$beginHour:${df.format(beginMinute)}")
                        }
                    } else {
                        val activity = ActivityUtil.getCurrentActivity()
                        scheduleRemindDialog = ScheduleRemindDialog(activity, schedule!!)
                        scheduleRemindDialog!!.show()
                    }
                }
            } else if (it.containsKey("birthday_id")) {
                Log.e("AlarmReceiver","BIRTHDAY_ID")
                val birthdayId = intent.getIntExtra("birthday_id",-1)
                // The state is how many days remain before the date: 0 means today, 1, 3 or 7 mean
                // days ahead.
                val state = intent.getIntExtra("birthday_state",-1)
                val birthday = BirthdayUtils.getBirthdayWithId(birthdayId)
                // Any other state, including -1 from a missing extra, produces an empty message
                // that is still shown.
                val message = when (state) {
                    0 -> {
                        "今天是${birthday?.nickName}的生日"
                    }
                    1 -> {
                        "1天后将是${birthday?.nickName}的生日"
                    }
                    3 -> {
                        "3天后将是${birthday?.nickName}的生日"
                    }
                    7 -> {
                        "7天后将是${birthday?.nickName}的生日"
                    }
                    else -> {
                        ""
                    }
                }
                // Same notification-or-dialog choice as for schedules, except no time is passed,
                // so the notification shows the default "00:00".
                if (!TTAppRomutils.appOnForeground(context)) {
                    if (TTNotificationsUtils.areNotificationsEnabled(context)){
                        showNotification(context,message)
                    }
                } else {
                    if (ActivityUtil.getCurrentActivity() == null) {
                        if (TTNotificationsUtils.areNotificationsEnabled(context)){
                            showNotification(context,message)
                        }
                    } else {
                        val activity = ActivityUtil.getCurrentActivity()
                        remindDialog = RemindDialog(activity, message)
                        remindDialog!!.show()
                    }
                }
            } else if (it.containsKey("commemoration_day_id")) {
                Log.e("AlarmReceiver","COMMEMORATION_DAY_ID")
                val commemorationDayId = intent.getIntExtra("commemoration_day_id",-1)
                // Uses the same day-count states as birthdays: 0, 1, 3 or 7.
                val state = intent.getIntExtra("commemoration_day_state",-1)
                val commemorationDay = CommemorationDayUtils.getCommemorationDayWithId(commemorationDayId)
                val message = when (state) {
                    0 -> {
                        "今天是${commemorationDay?.nickName}周年纪念日"
                    }
                    1 -> {
                        "1天后将是${commemorationDay?.nickName}周年纪念日"
                    }
                    3 -> {
                        "3天后将是${commemorationDay?.nickName}周年纪念日"
                    }
                    7 -> {
                        "7天后将是${commemorationDay?.nickName}周年纪念日"
                    }
                    else -> {
                        ""
                    }
                }
                if (!TTAppRomutils.appOnForeground(context)) {
                    if (TTNotificationsUtils.areNotificationsEnabled(context)){
                        showNotification(context,message)
                    }
                } else {
                    if (ActivityUtil.getCurrentActivity() == null) {
                        if (TTNotificationsUtils.areNotificationsEnabled(context)){
                            showNotification(context,message)
                        }
                    } else {
                        val activity = ActivityUtil.getCurrentActivity()
                        remindDialog = RemindDialog(activity, message)
                        remindDialog!!.show()
                    }
                }
            }
        }
    }


    /**
     * Fills the custom layout's title and time fields and posts it under a rolling id, with a tap
     * that opens the main screen.
     */
    fun showNotification(context: Context, title: String, time: String = "00:00") {

        // Notification id cycles within 12..1001
        var mNotifyActionID = TTMmkvUtil.getInt("notifi_action_id", 0)
        // Worked values: a stored 0 on first use becomes 12, 500 becomes 501, and 1001 fails the
        // range check and wraps back to 12.
        if (mNotifyActionID < 12 || mNotifyActionID > 1000) {
            mNotifyActionID = 12
        } else {
            mNotifyActionID++
        }
        TTMmkvUtil.setInt("notifi_action_id", mNotifyActionID)
        val itemView = RemoteViews(context.packageName, R.layout.item_notification_xm)
        val notifyIntent = Intent(context, MainActivityZs::class.java)
        notifyIntent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        // The rolling id is also the request code, so each notification gets its own PendingIntent
        // instead of sharing one.
        val pendingIntent = PendingIntent.getActivity(
            context,
            mNotifyActionID,
            notifyIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        itemView.setTextViewText(R.id.item_title, title)
        itemView.setTextViewText(R.id.item_time,time)
        val nm = context
            .getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
        // From API 26 a channel is required. Re-creating the same "Notifa" channel on every call
        // is harmless, because the system keeps the existing channel's importance and sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                "Notifa",
                context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // Turns off the channel's sound, so these notifications post silently on API 26 and
            // later.
            notificationChannel.setSound(null, null)
            nm.createNotificationChannel(notificationChannel)
            builder = NotificationCompat.Builder(
                context,
                "Notifa"
            )
        } else {
            builder = NotificationCompat.Builder(context)
        }
        builder?.setSmallIcon(R.mipmap.ic_launcher_round)
        val bitMapIcon = BitmapFactory.decodeResource(
            context.resources,
            R.mipmap.ic_launcher_round
        )
        builder?.setLargeIcon(bitMapIcon)
        // The custom RemoteViews replaces the standard title and text layout.
        builder?.setContent(itemView)
        builder?.setContentIntent(pendingIntent)
        // The priority affects only devices below API 26, where the channel importance does not
        // apply.
        builder?.priority = NotificationCompat.PRIORITY_MAX
        // Tapping the notification dismisses it as well as opening the main screen.
        builder?.setAutoCancel(true)
        val notification = builder?.build()
        // Because the id differs per call, earlier notifications stay visible until the counter
        // wraps and reuses an id.
        nm.notify(mNotifyActionID, notification)
    }

}

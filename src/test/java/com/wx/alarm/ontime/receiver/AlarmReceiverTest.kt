package com.wx.alarm.ontime.receiver

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.bean.RemindSettingBean
import com.wx.alarm.ontime.ui.alarm.birthday.bean.Birthday
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleActivity
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleTestKit
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleTestKit.alarms
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleTestKit.app
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleTestKit.dialog
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleTestKit.texts
import com.wx.alarm.ontime.ui.alarm.util.BirthdayUtils
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.alarm.util.ScheduleUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.math.abs

/** The reminders Config arms, as AlarmReceiver shows them when their time comes. */
@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @After
    fun tearDown() = ScheduleTestKit.finishAll()

    private fun inFront(front: Boolean) {
        val process = ActivityManager.RunningAppProcessInfo(app.packageName, android.os.Process.myPid(), null)
        process.importance = if (front) ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        else ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(listOf(process))
    }

    private fun meeting() = Config.createNewSchedule().apply {
        id = 5
        content = "开会"
        beginHour = 9
        beginMinute = 5
        remindList = arrayListOf(RemindSettingBean(2, 0))
        ScheduleUtils.insertSchedule(this)
    }

    /** Lets the one armed clock go off. */
    private fun ring() {
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        ScheduleTestKit.idle()
    }

    @Test
    fun scheduleReminderIsANotificationWhileTheAppIsAway() {
        inFront(false)
        Config.setupScheduleClock(meeting(), 60)
        ring()
        val shown = notifications.allNotifications.single().contentView.apply(app, FrameLayout(app))
        assertEquals(listOf("您有1条提醒，日程即将开始", "9:05"), texts(shown))
    }

    @Test
    fun scheduleReminderInFrontIsADialogThatCanRemindAgainTenMinutesLater() {
        val schedule = meeting()
        ScheduleTestKit.launch(ScheduleActivity::class.java)
        inFront(true)
        Config.setupScheduleClock(schedule, 60)
        ring()
        val remind = dialog()
        assertEquals("开会", remind.findViewById<TextView>(R.id.dialog_schedule_remind_message).text)
        assertEquals(emptyList<Any>(), alarms.scheduledAlarms.filter { it.triggerAtTime > System.currentTimeMillis() })

        ScheduleTestKit.tap(remind, R.id.dialog_schedule_remind_ten_late)
        val again = alarms.scheduledAlarms.single()
        assertTrue(abs(again.triggerAtTime - System.currentTimeMillis() - 600_000) < 2000)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun birthdayReminderTellsWhoseBirthdayComes() {
        val birthday = Birthday(2, "小明", 1990, 5, 1, arrayListOf(1), false, false, false)
        BirthdayUtils.insertBirthday(birthday)
        ScheduleTestKit.launch(ScheduleActivity::class.java)
        inFront(true)
        Config.setupBirthdayClock(birthday, 1, 60)
        ring()
        assertEquals("1天后将是小明的生日", dialog().findViewById<TextView>(R.id.remind_message).text)

        inFront(false)
        Config.setupBirthdayClock(birthday, 0, 60)
        ring()
        val shown = notifications.allNotifications.single().contentView.apply(app, FrameLayout(app))
        assertEquals(listOf("今天是小明的生日", "00:00"), texts(shown))
    }
}

/*
 * Checks what the user sees when a reminder clock armed through Config goes off, using
 * Robolectric's shadow AlarmManager and ScheduleTestKit helpers. Each test stores a schedule or a
 * birthday, arms exactly one clock, and then lets ring fire it with the app marked as foreground
 * or cached. With the app in front the test reads the dialog that appears; with the app away it
 * reads the single notification. After each test, finishAll closes any screens left open.
 */
package com.wx.alarm.ontime.receiver

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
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
    @After
    fun tearDown() = ScheduleTestKit.finishAll()

    /** Lets the one armed clock go off, with the app in front (over a screen of it) or away. */
    private fun ring(front: Boolean) {
        if (front) ScheduleTestKit.launch(ScheduleActivity::class.java)
        // The shadow ActivityManager reports one process for this app. Its importance is what
        // tells "in front" apart from "away".
        val process = RunningAppProcessInfo(app.packageName, android.os.Process.myPid(), null)
        process.importance = if (front) RunningAppProcessInfo.IMPORTANCE_FOREGROUND else RunningAppProcessInfo.IMPORTANCE_CACHED
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(listOf(process))
        // single() fails unless exactly one alarm is armed, so each test must arm one clock before
        // every ring.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        ScheduleTestKit.idle()
    }

    private fun notified(): List<String> {
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so their texts
        // can be read like ordinary views.
        return ScheduleTestKit.texts(manager.allNotifications.single().contentView.apply(app, FrameLayout(app)))
    }

    /**
     * A schedule with id 5, starting at 9:05, with one remind setting. It is stored first and then
     * armed, because ring needs both.
     */
    private fun meeting() = Config.createNewSchedule().apply {
        id = 5
        content = "开会"
        beginHour = 9
        beginMinute = 5
        remindList = arrayListOf(RemindSettingBean(2, 0))
        ScheduleUtils.insertSchedule(this)
        Config.setupScheduleClock(this, 60)
    }

    @Test
    fun scheduleReminderIsANotificationWhileTheAppIsAway() {
        meeting()
        ring(front = false)
        assertEquals(listOf("您有1条提醒，日程即将开始", "9:05"), notified())
    }

    @Test
    fun scheduleReminderInFrontIsADialogThatCanRemindAgainTenMinutesLater() {
        meeting()
        ring(front = true)
        assertEquals("开会", dialog().findViewById<TextView>(R.id.dialog_schedule_remind_message).text)
        // Showing the dialog uses up the armed clock, so nothing is armed until the user asks to
        // be reminded again.
        assertTrue(alarms.scheduledAlarms.isEmpty())
        ScheduleTestKit.tap(dialog(), R.id.dialog_schedule_remind_ten_late)
        // The new clock must be ten minutes (600000 ms) from now, with 2 seconds of slack for the
        // test's own run time.
        assertTrue(abs(alarms.scheduledAlarms.single().triggerAtTime - System.currentTimeMillis() - 600_000) < 2000)
    }

    @Test
    fun birthdayReminderTellsWhoseBirthdayComes() {
        val birthday = Birthday(2, "小明", 1990, 5, 1, arrayListOf(1), false, false, false)
        BirthdayUtils.insertBirthday(birthday)
        Config.setupBirthdayClock(birthday, 1, 60)
        ring(front = true)
        assertEquals("1天后将是小明的生日", dialog().findViewById<TextView>(R.id.remind_message).text)
        // The clock is armed again with a different first argument. The second ring happens with
        // the app away, so the reminder arrives as a notification.
        Config.setupBirthdayClock(birthday, 0, 60)
        ring(front = false)
        assertEquals(listOf("今天是小明的生日", "00:00"), notified())
    }
}

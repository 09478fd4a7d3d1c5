/*
 * Checks Config's alarm arming against Robolectric's shadow AlarmManager. Each armed alarm is
 * found by the PendingIntent that Config.getAlarmIntent gives for it, and its trigger time is
 * compared with a Calendar from at(). bit() maps a day to the mask bit Config uses, with Monday as
 * bit 0 through Sunday as bit 6. Further tests cover the day-mask texts, clocks of different kinds
 * that share an id, how long a repeating schedule is armed, the last saved alarm and the stored
 * timer state.
 */
package com.wx.alarm.ontime.ui.alarm.util

import android.app.AlarmManager
import android.content.Context
import com.wx.alarm.ontime.ui.alarm.alarmclock.bean.Alarm
import com.wx.alarm.ontime.ui.alarm.birthday.bean.Birthday
import com.wx.alarm.ontime.ui.alarm.commemoration.bean.CommemorationDay
import com.wx.alarm.ontime.ui.alarm.timer.bean.TimerState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class ConfigTest {
    /**
     * The alarm-count assertions depend on this list starting empty in each test.
     */
    private val alarmManager = shadowOf(
        RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager
    )

    /**
     * Builds an enabled alarm with the given time of day and day mask; type 2 is used for interval
     * alarms.
     */
    private fun alarm(id: Int, timeInMinutes: Int, days: Int, type: Int = 1) =
        Alarm(id, timeInMinutes, days, true, "默认铃声", "", "闹钟$id", 100, 10, true, type, 0, 0, 0, 0)

    /** Today plus dayOffset days, at the minute of the day. */
    private fun at(dayOffset: Int, minuteOfDay: Int): Calendar {
        // The day offset is added before the hour and minute are set, and seconds and milliseconds
        // are cleared, so the result falls on an exact minute.
        val c = Calendar.getInstance()
        c.add(Calendar.DATE, dayOffset)
        c.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60)
        c.set(Calendar.MINUTE, minuteOfDay % 60)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        return c
    }

    private fun assertRingsAt(alarm: Alarm, expected: Calendar) {
        // single fails if no armed alarm, or more than one, uses this alarm's PendingIntent.
        val armed = alarmManager.scheduledAlarms.single { it.operation == Config.getAlarmIntent(alarm) }
        // Config takes the current second and the current millis in two reads, so a second may
        // tick between them.
        val diff = armed.triggerAtTime - expected.timeInMillis
        assertTrue("rings $diff ms off ${expected.time}", abs(diff) < 2000)
    }

    /**
     * Calendar numbers Sunday 1 through Saturday 7. Monday (2 + 5) % 7 = 0 gives bit 1, and Sunday
     * (1 + 5) % 7 = 6 gives bit 64.
     */
    private fun bit(dayOffset: Int) = 1 shl ((at(dayOffset, 0)[Calendar.DAY_OF_WEEK] + 5) % 7)

    @Test
    fun weeklyAlarmRingsOnTheNextDayOfItsMask() {
        // The mask holds only the day two days ahead, so the alarm must ring at 08:00 that day
        // whatever the current time is.
        val inTwoDays = alarm(1, 480, bit(2))
        Config.scheduleNextNormalAlarm(inTwoDays, false)
        assertRingsAt(inTwoDays, at(2, 480))

        // today's day whose time has passed comes round again in a week
        val todayAtMidnight = alarm(2, 0, bit(0))
        Config.scheduleNextNormalAlarm(todayAtMidnight, false)
        assertRingsAt(todayAtMidnight, at(7, 0))
    }

    @Test
    fun oneShotAlarmRingsTodayOrTomorrow() {
        val now = Config.getCurrentDayMinutes()
        // The time is capped at 1439, the last minute of the day, so it stays within today.
        val today = alarm(1, minOf(now + 90, 1439), -1)
        Config.scheduleNextNormalAlarm(today, false)
        assertRingsAt(today, at(0, today.timeInMinutes))

        // With mask -2 at 01:00, the alarm is expected tomorrow.
        val tomorrow = alarm(2, 60, -2)
        Config.scheduleNextNormalAlarm(tomorrow, false)
        assertRingsAt(tomorrow, at(1, 60))
    }

    @Test
    fun intervalAlarmRingsAtItsStartThenEveryPeriod() {
        // started 100 minutes ago, every hour: next at start + 2 h
        val start = at(0, Config.getCurrentDayMinutes())
        // The begin date fields are read after subtracting, so a start before midnight takes
        // yesterday's date. start + 60 min has already passed, and start + 120 min is 20 minutes
        // ahead.
        start.add(Calendar.MINUTE, -100)
        // Calendar.MONTH is zero-based, so one is added for the alarm's 1-based month.
        val running = alarm(1, start[Calendar.HOUR_OF_DAY] * 60 + start[Calendar.MINUTE], -1, 2).apply {
            delayTimeMinutes = 60
            beginDateYear = start[Calendar.YEAR]
            beginDateMonth = start[Calendar.MONTH] + 1
            beginDateDay = start[Calendar.DAY_OF_MONTH]
            beginDateHour = start[Calendar.HOUR_OF_DAY]
            beginDateMinute = start[Calendar.MINUTE]
        }
        Config.scheduleNextIntervalAlarm(running, false)
        start.add(Calendar.MINUTE, 120)
        assertRingsAt(running, start)

        // starts at 10:00 on the first day of a later month whose length differs from this one's
        val begin = at(0, 600)
        begin.set(Calendar.DAY_OF_MONTH, 1)
        val length = begin.getActualMaximum(Calendar.DAY_OF_MONTH)
        // This stops at the first later month whose length differs from the current month's
        // length; it takes at most two steps, since no three months in a row have the same length.
        do {
            begin.add(Calendar.MONTH, 1)
        } while (begin.getActualMaximum(Calendar.DAY_OF_MONTH) == length)
        val later = alarm(2, 600, -1, 2).apply {
            delayTimeHour = 1
            beginDateYear = begin[Calendar.YEAR]
            beginDateMonth = begin[Calendar.MONTH] + 1
            beginDateDay = 1
        }
        Config.scheduleNextIntervalAlarm(later, false)
        // A start in the future must ring at the start itself, on day 1 of that month at 10:00.
        assertRingsAt(later, begin)
    }

    @Test
    fun dayMasksReadAsRangesOrDays() {
        // 127 is all seven bits, 31 is bits 0–4 (Monday to Friday), and 96 = 32 + 64 is Saturday
        // and Sunday.
        assertEquals("每天", Config.getAlarmSelectedDaysString(127))
        assertEquals("周一到周五", Config.getAlarmSelectedDaysString(31))
        assertEquals("周六到周日", Config.getAlarmSelectedDaysString(96))
        // 1 + 4 + 64 is Monday, Wednesday and Sunday, each named on its own because they form no
        // run.
        assertEquals("周一 周三 周日", Config.getAlarmSelectedDaysString(1 + 4 + 64))
        assertEquals("无重复", Config.getAlarmSelectedDaysString(-1))
        // Both one-shot masks, -1 and -2, give the same text.
        assertEquals("无重复", Config.getAlarmSelectedDaysString(-2))
    }

    @Test
    fun kindsWithTheSameIdKeepTheirOwnClocks() {
        val alarm = alarm(5, 480, 127)
        // Four kinds of clock are armed with the same id 5 and different offsets.
        Config.setupAlarmClock(alarm, 3600)
        Config.setupBirthdayClock(Birthday(5, "妈妈", 1970, 3, 7, arrayListOf(0), false, false, false), 0, 7200)
        Config.setupCommemorationDayClock(
            CommemorationDay(5, "结婚", 2010, 5, 1, arrayListOf(1), false, false, false), 1, 10800
        )
        Config.setupScheduleClock(Config.createNewSchedule().apply { id = 5 }, 14400)
        // Four armed alarms means no kind replaced another with the same id.
        assertEquals(4, alarmManager.scheduledAlarms.size)

        Config.cancelAlarmClock(alarm)
        // Cancelling the alarm clock removes only its own entry.
        assertEquals(3, alarmManager.scheduledAlarms.size)
    }

    @Test
    fun repeatingScheduleIsArmedOnlyUntilItsEnd() {
        val daily = Config.createNewSchedule().apply {
            id = 3
            repeatSetting = 1
            days = 127
            timeInMinutes = 600
        }
        // Each pair is an end offset in days and the number of alarms expected: an end two days
        // ahead arms one alarm, and an end yesterday arms none.
        for ((offset, armed) in listOf(2 to 1, -1 to 0)) {
            val end = at(offset, 0)
            daily.endYear = end[Calendar.YEAR]
            daily.endMonth = end[Calendar.MONTH] + 1
            daily.enDay = end[Calendar.DAY_OF_MONTH]
            // Cancelling first means the count reflects only this pass of the loop.
            Config.cancelScheduleClock(daily)
            Config.scheduleNextSchedule(daily)
            assertEquals("end in $offset days", armed, alarmManager.scheduledAlarms.size)
        }
    }

    @Test
    fun lastAlarmConfigIsNullUntilAnAlarmIsSaved() {
        // Starts as null in a fresh test, before anything has been saved.
        assertNull(Config.getAlarmLastConfig())
        Config.setAlarmLastConfig(alarm(3, 420, 31))
        assertEquals(420, Config.getAlarmLastConfig()!!.timeInMinutes)
    }

    @Test
    fun timerStateIsKeptWithItsTick() {
        assertEquals(TimerState.Idle, Config.timerState)
        // A new Paused(42) must compare equal to the stored state.
        Config.timerState = TimerState.Paused(42)
        assertEquals(TimerState.Paused(42), Config.timerState)
    }
}

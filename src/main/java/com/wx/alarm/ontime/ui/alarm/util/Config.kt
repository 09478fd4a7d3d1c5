/*
 * Holds the weekday bit masks, the time-unit constants and the persisted settings of the alarm
 * module, and it arms or cancels exact alarms through AlarmManager. Ids, timer state and the last
 * alarm are stored under fixed keys through TTMmkvUtil. Each setup method turns a delay in seconds
 * into an absolute time and calls AlarmManagerCompat.setAlarmClock with a broadcast PendingIntent
 * for AlarmReceiver; the matching cancel method rebuilds an equal PendingIntent from the same
 * entity. The scheduleNext methods work out that delay in minutes from the current minute of the
 * day, the weekday mask or the begin dates, and return it as readable text.
 */
package com.wx.alarm.ontime.ui.alarm.util

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.os.PowerManager
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import androidx.core.app.AlarmManagerCompat

import com.google.gson.Gson
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.bean.RemindSettingBean
import com.wx.alarm.ontime.receiver.AlarmReceiver
import com.wx.alarm.ontime.ttapp.TTMyApplication
import com.wx.alarm.ontime.ui.MainActivityZs
import com.wx.alarm.ontime.ui.alarm.alarmclock.bean.Alarm
import com.wx.alarm.ontime.ui.alarm.birthday.bean.Birthday
import com.wx.alarm.ontime.ui.alarm.commemoration.bean.CommemorationDay
import com.wx.alarm.ontime.ui.alarm.schedule.bean.Schedule
import com.wx.alarm.ontime.ui.alarm.timer.bean.StateWrapper
import com.wx.alarm.ontime.ui.alarm.timer.bean.TimerState
import com.wx.alarm.ontime.ui.alarm.timer.gson.gson
import com.wx.alarm.ontime.util.TTDateUtils
import com.wx.alarm.ontime.util.TTMmkvUtil
import com.wx.alarm.ontime.util.ZSCalendarUtil

import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import kotlin.math.pow

object Config {
    /**
     * Bit n stands for weekday index n, with Monday at 0, so EVERYDAY_BIT is 1+2+4+8+16+32+64 =
     * 127. TODAY_BIT and TOMORROW_BIT are negative, so no mask can equal them, and the scheduling
     * code tests days == -1 and -2 for them.
     */
    const val EVERYDAY_BIT = 127
    const val MONDAY_BIT = 1
    const val TUESDAY_BIT = 2
    const val WEDNESDAY_BIT = 4
    const val THURSDAY_BIT = 8
    const val FRIDAY_BIT = 16
    const val SATURDAY_BIT = 32
    const val SUNDAY_BIT = 64
    const val TODAY_BIT = -1
    const val TOMORROW_BIT = -2
    const val ALARM_ID = "alarm_id"
    const val ALARM_NOTIF_ID = 9998
    const val TIMER_NOTIF_ID = 9999
    const val TIMER_RUNNING_NOTIF_ID = 10000
    const val OPEN_ALARMS_TAB_INTENT_ID = 9996
    const val BIRTHDAY_STATE = "birthday_state"
    const val BIRTHDAY_ID = "birthday_id"
    const val COMMEMORATION_DAY_STATE = "commemoration_day_state"
    const val COMMEMORATION_DAY_ID = "commemoration_day_id"
    const val OPEN_TAB = "open_tab"
    const val TAB_ALARM = 1
    const val TAB_TIMER = 4
    const val SCHEDULE_ID = "schedule_id"

    /**
     * Months count as 30 days and years as 365 days: 43200 = 30 × 1440 and 525600 = 365 × 1440.
     */
    const val MINUTE_SECONDS = 60
    const val HOUR_MINUTES = 60
    const val HOUR_SECONDS = 3600
    const val DAY_MINUTES = 1440
    const val DAY_SECONDS = 86400
    const val WEEK_MINUTES = 10080
    const val WEEK_SECONDS = 604800
    const val MONTH_MINUTES = 43200
    const val MONTH_SECONDS = 2592000
    const val YEAR_MINUTES = 525600
    const val YEAR_SECONDS = 31536000

    /**
     * dayBits and weekDays are parallel, Monday first. Index i of one list matches index i of the
     * other, and the week loops below compute the same index from Calendar.DAY_OF_WEEK.
     */
    private val dayBits = arrayListOf(MONDAY_BIT, TUESDAY_BIT, WEDNESDAY_BIT,
        THURSDAY_BIT, FRIDAY_BIT, SATURDAY_BIT, SUNDAY_BIT)

    private val weekDays = arrayListOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")

    /**
     * setupAlarmClock and cancelAlarmClock both get their PendingIntent here, so changing the
     * component, action or request code of one side alone would leave armed alarms that can't be
     * cancelled.
     */
    fun getAlarmIntent(alarm: Alarm): PendingIntent {
        val alarmReceiverIntent = Intent(TTMyApplication.CONTEXT, AlarmReceiver::class.java)
        alarmReceiverIntent.putExtra(ALARM_ID, alarm.id)
        // The request code is the entity id. Android matches PendingIntents by request code and
        // Intent (its action too), not by extras, so a cancel call can rebuild an equal one, and
        // FLAG_UPDATE_CURRENT swaps in the new extras. Each kind has its own action, so an alarm,
        // a birthday, a commemoration day and a schedule with the same id keep apart.
        alarmReceiverIntent.action = ALARM_ID
        return PendingIntent.getBroadcast(
            TTMyApplication.CONTEXT,
            alarm.id,
            alarmReceiverIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * The state extra takes no part in PendingIntent matching, so each birthday id has one pending
     * alarm at a time, whatever state it was armed with. cancelBirthdayClock finds it with any
     * state value.
     */
    private fun getBirthdayIntent(birthday: Birthday, state: Int): PendingIntent {
        val alarmReceiverIntent = Intent(TTMyApplication.CONTEXT, AlarmReceiver::class.java)
        alarmReceiverIntent.putExtra(BIRTHDAY_ID, birthday.id)
        alarmReceiverIntent.putExtra(BIRTHDAY_STATE, state)
        alarmReceiverIntent.action = BIRTHDAY_ID
        return PendingIntent.getBroadcast(
            TTMyApplication.CONTEXT,
            birthday.id,
            alarmReceiverIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * As with birthdays, the state extra doesn't split alarms: one pending alarm per commemoration
     * day id.
     */
    private fun getCommemorationDayIntent(commemorationDay: CommemorationDay, state: Int): PendingIntent {
        val alarmReceiverIntent = Intent(TTMyApplication.CONTEXT, AlarmReceiver::class.java)
        alarmReceiverIntent.putExtra(COMMEMORATION_DAY_ID, commemorationDay.id)
        alarmReceiverIntent.putExtra(COMMEMORATION_DAY_STATE, state)
        alarmReceiverIntent.action = COMMEMORATION_DAY_ID
        return PendingIntent.getBroadcast(
            TTMyApplication.CONTEXT,
            commemorationDay.id,
            alarmReceiverIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * There is one pending alarm per schedule id, so each later setupScheduleClock for the same
     * schedule moves the time of the alarm already armed.
     */
    private fun getScheduleIntent(schedule: Schedule): PendingIntent {
        val alarmReceiverIntent = Intent(TTMyApplication.CONTEXT, AlarmReceiver::class.java)
        alarmReceiverIntent.putExtra(SCHEDULE_ID,schedule.id)
        alarmReceiverIntent.action = SCHEDULE_ID
        return PendingIntent.getBroadcast(
            TTMyApplication.CONTEXT,
            schedule.id,
            alarmReceiverIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * This is the show intent passed to setAlarmClock. Its request code is fixed, so every armed
     * alarm shares this one PendingIntent, and it opens MainActivityZs with OPEN_TAB set to
     * TAB_ALARM.
     */
    fun getOpenAlarmTabIntent(): PendingIntent {
        val openAlarmTabIntent = Intent(TTMyApplication.CONTEXT, MainActivityZs::class.java)
        openAlarmTabIntent.putExtra(OPEN_TAB, TAB_ALARM)
        return PendingIntent.getActivity(
            TTMyApplication.CONTEXT,
            OPEN_ALARMS_TAB_INTENT_ID,
            openAlarmTabIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * The stored value is kept under the same key string that serves as the intent extra and
     * action, but in MMKV. It reads 0 until setAlarmId is first called.
     */
    fun getAlarmId(): Int {
        return TTMmkvUtil.getInt(ALARM_ID, 0)
    }

    fun setAlarmId(id: Int) {
        TTMmkvUtil.setInt(ALARM_ID, id)
    }

    /**
     * These counters read and write MMKV on each access, with no in-memory copy, and read 0 until
     * first set.
     */
    var birthdayId: Int
        get() = TTMmkvUtil.getInt(BIRTHDAY_ID, 0)
        set(id) = TTMmkvUtil.setInt(BIRTHDAY_ID, id)

    var commemorationDayId: Int
        get() = TTMmkvUtil.getInt(COMMEMORATION_DAY_ID, 0)
        set(id) = TTMmkvUtil.setInt(COMMEMORATION_DAY_ID, id)

    var scheduleId: Int
        get() = TTMmkvUtil.getInt(SCHEDULE_ID, 0)
        set(id) = TTMmkvUtil.setInt(SCHEDULE_ID, id)

    /**
     * Each get decodes the stored JSON anew and each set encodes the whole state again through the
     * shared gson from the timer package.
     */
    var timerState: TimerState
        get() {
            val s = TTMmkvUtil.getString("timer_state")
            // A missing or empty value means Idle. Otherwise the JSON is read through
            // StateWrapper, the same wrapper the setter writes, so both sides must change together.
            return if (TextUtils.isEmpty(s)) {
                TimerState.Idle
            } else {
                gson.fromJson(s, StateWrapper::class.java).state
            }
        }
        set(state) = TTMmkvUtil.set("timer_state", gson.toJson(StateWrapper(state)))

    var timerSeconds: Int
        get() = TTMmkvUtil.getInt("timer_seconds", 0)
        set(timerSeconds) = TTMmkvUtil.setInt("timer_seconds", timerSeconds)

    /**
     * The timer label reads 3, not 0, when nothing has been stored.
     */
    var timerLabelId: Int
        get() = TTMmkvUtil.getInt("timer_label_id", 3)
        set(timerLabelId) = TTMmkvUtil.setInt("timer_label_id", timerLabelId)

    /**
     * setTimerRead and setTimerRun only ever write true. Nothing in this object clears these flags
     * again.
     */
    fun getTimerRead(): Boolean {
        return TTMmkvUtil.getBoolean("timer_delete_read")
    }

    fun setTimerRead() {
        TTMmkvUtil.set("timer_delete_read", true)
    }

    fun getTimerRun(): Boolean {
        return TTMmkvUtil.getBoolean("timer_delete_run")
    }

    fun setTimerRun() {
        TTMmkvUtil.set("timer_delete_run", true)
    }

    /**
     * Unlike the two flags above, timerEnd can be set either way.
     */
    var timerEnd: Boolean
        get() = TTMmkvUtil.getBoolean("timer_end")
        set(timerEnd) = TTMmkvUtil.set("timer_end", timerEnd)

    /**
     * The alarm saved last, or null before any alarm was saved.
     */
    fun getAlarmLastConfig() : Alarm? {
        val json = TTMmkvUtil.getString("alarm_last_config")
        // setAlarmLastConfig writes with a plain Gson as well, so both directions use the default
        // field mapping, not the timer's gson.
        return  Gson().fromJson(json,Alarm::class.java)
    }

    fun setAlarmLastConfig(alarm: Alarm) {
        val json = Gson().toJson(alarm)
        TTMmkvUtil.set("alarm_last_config",json)
    }

    /**
     * earphone and style read 0 until first set.
     */
    var earphone: Int
        get() = TTMmkvUtil.getInt("alarm_earphone",0)
        set(earphone) = TTMmkvUtil.setInt("alarm_earphone",earphone)

    var style: Int
        get() = TTMmkvUtil.getInt("alarm_style",0)
        set(style) = TTMmkvUtil.setInt("alarm_style",style)

    /**
     * The value is converted to seconds. A zero or negative count gives the zero-minutes text: for
     * -1 minute, every part computed below is 0 or negative, so none is appended.
     */
    fun formatMinutesToTimeString(minutes: Int): String {
        return formatSecondsToTimeString(minutes * 60)
    }

    /**
     * The value is split into days, hours, minutes and seconds, and only the parts above 0 are
     * appended, each through its plural resource. For example, 90061 gives d = 1, h = 3661 / 3600
     * = 1, m = 61 / 60 = 1 and s = 1; 3600 gives hours only.
     */
    fun formatSecondsToTimeString(seconds: Int): String {
        val d = seconds / DAY_SECONDS
        val h = seconds % DAY_SECONDS / HOUR_SECONDS
        val m = seconds % HOUR_SECONDS / MINUTE_SECONDS
        val s = seconds % MINUTE_SECONDS

        var result = StringBuilder()
        if (d > 0) {
            val dQuantityString = TTMyApplication.CONTEXT.getResources().getQuantityString(
                R.plurals.days,
                d,
                d
            )
            // getQuantityString has already filled the count into the text, so String.format here
            // gets no arguments.
            result.append(String.format(dQuantityString))
        }
        if (h > 0) {
            val hQuantityString = TTMyApplication.CONTEXT.getResources().getQuantityString(
                R.plurals.hours,
                h,
                h
            )
            result.append(String.format(hQuantityString))
        }
        if (m > 0) {
            val mQuantityString = TTMyApplication.CONTEXT.getResources().getQuantityString(
                R.plurals.minutes,
                m,
                m
            )
            result.append(String.format(mQuantityString))
        }
        if (s > 0) {
            val sQuantityString = TTMyApplication.CONTEXT.getResources().getQuantityString(
                R.plurals.seconds,
                s,
                s
            )
            result.append(String.format(sQuantityString))
        }

        var timeString = result.toString().trim()
        // The text is empty only when every part was 0 or below, for instance for 0 or a negative
        // input, and then the zero-minutes plural is used.
        if (timeString.isEmpty()) {
            val qs = TTMyApplication.CONTEXT.getResources().getQuantityString(
                R.plurals.minutes,
                0,
                0
            )
            timeString = String.format(qs)
        }
        return timeString
    }

    /**
     * Masks are matched by exact sum. Runs of two or more days within Monday to Sunday get a range
     * label, and the full week, 127, is caught first as every day. Single days, gaps and runs
     * across Sunday to Monday fall through to getSelectedDaysString: 1 + 4 = 5 lists Monday and
     * Wednesday, and 64 + 1 = 65 lists Monday and Sunday. Both TODAY_BIT and TOMORROW_BIT map to
     * the no-repeat label.
     */
    fun getAlarmSelectedDaysString(bitMask: Int): String {
        if (bitMask == EVERYDAY_BIT) {
            return "每天"
        } else if (bitMask == MONDAY_BIT + TUESDAY_BIT) {
            return "周一到周二"
        } else if (bitMask == MONDAY_BIT + TUESDAY_BIT + WEDNESDAY_BIT) {
            return "周一到周三"
        } else if (bitMask == MONDAY_BIT + TUESDAY_BIT + WEDNESDAY_BIT + THURSDAY_BIT) {
            return "周一到周四"
        } else if (bitMask == MONDAY_BIT + TUESDAY_BIT + WEDNESDAY_BIT + THURSDAY_BIT + FRIDAY_BIT) {
            return "周一到周五"
        } else if (bitMask == MONDAY_BIT + TUESDAY_BIT + WEDNESDAY_BIT + THURSDAY_BIT + FRIDAY_BIT + SATURDAY_BIT) {
            return "周一到周六"
        } else if (bitMask == TUESDAY_BIT + WEDNESDAY_BIT) {
            return "周二到周三"
        } else if (bitMask == TUESDAY_BIT + WEDNESDAY_BIT + THURSDAY_BIT) {
            return "周二到周四"
        } else if (bitMask == TUESDAY_BIT + WEDNESDAY_BIT + THURSDAY_BIT + FRIDAY_BIT) {
            return "周二到周五"
        } else if (bitMask == TUESDAY_BIT + WEDNESDAY_BIT + THURSDAY_BIT + FRIDAY_BIT + SATURDAY_BIT) {
            return "周二到周六"
        } else if (bitMask == TUESDAY_BIT + WEDNESDAY_BIT + THURSDAY_BIT + FRIDAY_BIT + SATURDAY_BIT + SUNDAY_BIT) {
            return "周二到周日"
        } else if (bitMask == WEDNESDAY_BIT + THURSDAY_BIT) {
            return "周三到周四"
        } else if (bitMask == WEDNESDAY_BIT + THURSDAY_BIT + FRIDAY_BIT) {
            return "周三到周五"
        } else if (bitMask == WEDNESDAY_BIT + THURSDAY_BIT + FRIDAY_BIT + SATURDAY_BIT) {
            return "周三到周六"
        } else if (bitMask == WEDNESDAY_BIT + THURSDAY_BIT + FRIDAY_BIT + SATURDAY_BIT + SUNDAY_BIT) {
            return "周三到周日"
        } else if (bitMask == THURSDAY_BIT + FRIDAY_BIT) {
            return "周四到周五"
        } else if (bitMask == THURSDAY_BIT + FRIDAY_BIT + SATURDAY_BIT) {
            return "周四到周六"
        } else if (bitMask == THURSDAY_BIT + FRIDAY_BIT + SATURDAY_BIT + SUNDAY_BIT) {
            return "周四到周日"
        } else if (bitMask == FRIDAY_BIT + SATURDAY_BIT) {
            return "周五到周六"
        } else if (bitMask == FRIDAY_BIT + SATURDAY_BIT + SUNDAY_BIT) {
            return "周五到周日"
        } else if (bitMask == SATURDAY_BIT + SUNDAY_BIT) {
            return "周六到周日"
        } else if (bitMask == TODAY_BIT) {
            return "无重复"
        } else if (bitMask == TOMORROW_BIT) {
            return "无重复"
        }
        return getSelectedDaysString(bitMask)
    }

    /**
     * The mask is walked in Monday-first order, adding the name and a space for each set bit. A
     * mask of 0 gives an empty string.
     */
    private fun getSelectedDaysString(bitMask: Int): String {
        var s = ""
        dayBits.forEachIndexed { idx, bit ->
            if ((bit and bitMask) != 0) {
                s += weekDays[idx] + " "
            }
        }
        s = s.trim()
        return s.trimEnd(' ')
    }

    /**
     * getNextAlarmClock reports the next alarm clock the system holds for the user, which need not
     * be one of this app's. An empty string comes back when there is none.
     */
    fun getNextAlarm(): String {
        val alarmManager = TTMyApplication.CONTEXT.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val nextAlarm = alarmManager.nextAlarmClock
        if (nextAlarm != null) {
            val next = nextAlarm.triggerTime
            val calendar = Calendar.getInstance()
            // The offset is the zone's raw offset, plus its DST savings when the current moment is
            // in daylight time. It is added to the UTC trigger time before the seconds go to
            // TimeUtils.getFormattedTime.
            val isDaylightSavings = TimeZone.getDefault().inDaylightTime(Date())
            val tz = calendar.timeZone
            var offsetMillis = tz.rawOffset
            if (isDaylightSavings) {
                offsetMillis += TimeZone.getDefault().dstSavings
            }
            calendar.timeInMillis = next
            //Calendar's week starts with sunday.
            val day = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7
            val alarmDay = weekDays[day]
            val alarmTime = TimeUtils.getFormattedTime(((next + offsetMillis) / 1000L).toInt())
            return "$alarmDay $alarmTime"
        }
        return ""
    }

    /**
     * This counts minutes since local midnight, 0 to 1439; 14:05 gives 845. The seconds are
     * dropped, which is why callers subtract Calendar.SECOND when they turn minutes into seconds.
     */
    fun getCurrentDayMinutes(): Int {
        val calNow = Calendar.getInstance()
        val currentHour = calNow.get(Calendar.HOUR_OF_DAY)
        val currentMinute = calNow.get(Calendar.MINUTE)
        return (currentHour * HOUR_MINUTES) + currentMinute
    }

    /**
     * The target is wall-clock now plus the delay. getOpenAlarmTabIntent is the show intent the
     * system attaches to the alarm clock, and getAlarmIntent is the broadcast that fires.
     */
    fun setupAlarmClock(alarm: Alarm, triggerInSeconds: Int) {
        val alarmManager = TTMyApplication.CONTEXT.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val targetMs = System.currentTimeMillis() + getSecondsToMillis(triggerInSeconds)
        AlarmManagerCompat.setAlarmClock(
            alarmManager,
            targetMs,
            getOpenAlarmTabIntent(),
            getAlarmIntent(alarm)
        )
    }

    /**
     * This works as setupAlarmClock does, except that the birthday's state rides along in the
     * broadcast.
     */
    fun setupBirthdayClock(birthday: Birthday, state: Int, triggerInSeconds: Int)  {
        val alarmManager = TTMyApplication.CONTEXT.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val targetMs = System.currentTimeMillis() + getSecondsToMillis(triggerInSeconds)
        AlarmManagerCompat.setAlarmClock(
            alarmManager,
            targetMs,
            getOpenAlarmTabIntent(),
            getBirthdayIntent(birthday, state)
        )
    }

    fun setupCommemorationDayClock(commemorationDay: CommemorationDay, state: Int, triggerInSeconds: Int)  {
        // The delay and, below, the target time are written to the log at error level.
        Log.e("updateCommemorationDay----5",triggerInSeconds.toString())
        val alarmManager = TTMyApplication.CONTEXT.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val targetMs = System.currentTimeMillis() + getSecondsToMillis(triggerInSeconds)
        Log.e("updateCommemorationDay----6",targetMs.toString())
        AlarmManagerCompat.setAlarmClock(
            alarmManager,
            targetMs,
            getOpenAlarmTabIntent(),
            getCommemorationDayIntent(commemorationDay, state)
        )
    }

    /**
     * This is the only path that arms schedule reminders, and scheduleNextSchedule may call it
     * twice in one pass.
     */
    fun setupScheduleClock(schedule: Schedule, triggerInSeconds: Int)  {
        val alarmManager = TTMyApplication.CONTEXT.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val targetMs = System.currentTimeMillis() + getSecondsToMillis(triggerInSeconds)
        AlarmManagerCompat.setAlarmClock(
            alarmManager,
            targetMs,
            getOpenAlarmTabIntent(),
            getScheduleIntent(schedule)
        )
    }

    /**
     * A fresh, equal PendingIntent is enough for cancel, since matching uses the component, the
     * action and the request code.
     */
    fun cancelAlarmClock(alarm: Alarm) {
        val alarmManager = TTMyApplication.CONTEXT.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(getAlarmIntent(alarm))
    }

    fun cancelBirthdayClock(birthday: Birthday, state: Int) {
        val alarmManager = TTMyApplication.CONTEXT.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(getBirthdayIntent(birthday, state))
    }

    fun cancelCommemorationDayClock(commemorationDay: CommemorationDay, state: Int) {
        val alarmManager = TTMyApplication.CONTEXT.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(getCommemorationDayIntent(commemorationDay, state))
    }

    fun cancelScheduleClock(schedule: Schedule) {
        val alarmManager = TTMyApplication.CONTEXT.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(getScheduleIntent(schedule))
    }

    /**
     * A schedule with iSign set gets nothing armed. Otherwise the method runs two passes. The
     * first arms the earliest reminder still ahead before the begin time. The second, for repeat
     * settings 1 and 2, arms the next repeat. Both passes use the same request code, so the
     * second, when it runs, decides the armed time.
     */
    fun scheduleNextSchedule(schedule: Schedule) {
        if (schedule.iSign) {
            return
        }
        val calendar = Calendar.getInstance()
        val currentDayMinutes = getCurrentDayMinutes()
        val remindList = schedule.remindList
        //计算下一次提醒任务
        val from = schedule.beginYear.toString() + "-" + schedule.beginMonth + "-" + schedule.beginDay + " " + schedule.beginHour + ":" + schedule.beginMinute
        // Reminders are only looked at when TTDateUtils.isAfterAndEqual accepts the begin time
        // string and the list is present.
        if (TTDateUtils.isAfterAndEqual(from) && remindList != null) {
            if (remindList.size > 0) {
                // The list is walked from its last entry to its first, and the first entry that
                // yields a delay still ahead is armed. Entries of type 0 or 1 never arm anything.
                for (i in remindList.size - 1 downTo 0) {
                    if (remindList[i].type > 1) {
                        val remindTime =
                            if (remindList[i].type < 9) remindList[i].data //简单提醒
                            else {
                                //自定义提醒
                                when (remindList[i].customType) {
                                    1 -> remindList[i].data
                                    2 -> remindList[i].data * 60
                                    3 -> remindList[i].data * 24 * 60
                                    else -> 0
                                }
                            }
                        // Date takes years from 1900 and 0-based months; only the days between the
                        // two dates are used.
                        val days = TTDateUtils.differentDays(
                            Date(
                                calendar[Calendar.YEAR] - 1900,
                                calendar[Calendar.MONTH],
                                calendar[Calendar.DAY_OF_MONTH]
                            ),
                            Date(
                                schedule.beginYear - 1900, schedule.beginMonth - 1, schedule.beginDay
                            )
                        )
                        // This is minutes from today's midnight to the reminder. For a begin two
                        // days ahead at 09:00 with a one-hour custom reminder, it gives 2 × 1440 +
                        // 540 - 60 = 3360; at 14:00 (840) the interval is 2520 minutes.
                        val triggerAt = days * 24 * 60 + schedule.beginHour * 60 + schedule.beginMinute - remindTime
                        Log.e("scheduleNextSchedule", "$days  $triggerAt")
                        val interval: Int = triggerAt - currentDayMinutes
                        if (interval > 0) {
                            // Subtracting the current second lands the alarm on a minute boundary:
                            // at 14:00:20 an interval of 5 minutes gives 300 - 20 = 280 seconds,
                            // which is 14:05:00.
                            setupScheduleClock(schedule, interval * 60 - calendar[Calendar.SECOND])
                            break
                        }
                    }
                }
            }
        }

        // 重复日程：计算下一次重复提醒时间
        if (((schedule.endYear == 0 && schedule.endMonth == 0 && schedule.enDay == 0)
                    || TTDateUtils.isAfterAndEqual(schedule.endYear.toString() + "-" + schedule.endMonth + "-" + schedule.enDay + " "
                    + schedule.endHour + ":" + schedule.endMinute))
            && schedule.repeatSetting > 0
            && (schedule.repeatSetting == 1 || schedule.repeatSetting == 2)
        ) {
            // Reaching here needs either no end date (all end fields 0) or an end still to come,
            // plus repeatSetting 1 or 2. Every setupScheduleClock call uses request code
            // schedule.id, so this call replaces any reminder armed above.
            if (schedule.days == -1) { // today
                // Today's repeat is timeInMinutes minus now. For example, 18:00 (1080) at 17:30:10
                // gives 30 × 60 - 10 = 1790 seconds.
                setupScheduleClock(
                    schedule,
                    (schedule.timeInMinutes - currentDayMinutes) * 60 - calendar[Calendar.SECOND]
                )
            } else if (schedule.days == -2) { // tomorrow
                // Tomorrow adds 1440 minutes to the same difference.
                setupScheduleClock(
                    schedule,
                    (schedule.timeInMinutes - currentDayMinutes + DAY_MINUTES) * 60 - calendar[Calendar.SECOND]
                )
            } else { // loop for a week
                // i runs 0 to 7, eight days, so that when today's time has already passed, the
                // same weekday next week can still match. With days = 1 (Monday) on a Monday at
                // 10:00 and a time of 09:00, i = 0 is skipped and i = 7 arms 540 - 600 + 10080 =
                // 10020 minutes. If no bit in 1 to 64 is set, nothing is armed.
                for (i in 0..7) {
                    // Index 0 is Monday. Because of the precedence of the infix and, the bit test
                    // reads (days and 2^index) != 0, and today only counts while its time is still
                    // ahead.
                    val index = (calendar[Calendar.DAY_OF_WEEK] + 5) % 7
                    if (schedule.days and 2.0.pow(index.toDouble())
                            .toInt() != 0 && (schedule.timeInMinutes > currentDayMinutes || i > 0)
                    ) {
                        val inMinutes =
                            schedule.timeInMinutes - currentDayMinutes + i * DAY_MINUTES
                        setupScheduleClock(
                            schedule,
                            inMinutes * 60 - calendar[Calendar.SECOND]
                        )
                        break
                    }
                    // The calendar moves one day ahead only to read the next weekday. Adding days
                    // leaves Calendar.SECOND unchanged, so the seconds subtracted above are still
                    // those of now.
                    calendar.add(Calendar.DATE, 1)
                }
            }
        }
    }


    /**
     * The default time is the next half or full hour, with passedSeconds read as seconds into the
     * day. 14:10 gives 14 × 60 + 30 = 870 (14:30); 14:40 gives 840 + 60 = 900 (15:00); 23:45 gives
     * (1380 + 60) % 1440 = 0, midnight.
     */
    fun createNewAlarm(): Alarm {
        val passedSeconds = TimeUtils.getPassedSeconds()
        // 默认时间取下一个整点或半点
        val timeInMinutes = ((passedSeconds / HOUR_SECONDS) % 24 * 60 + if ((passedSeconds / MINUTE_SECONDS) % 60 >= 30) 60 else 30) % DAY_MINUTES
        // The ringtone is the system's default alarm sound URI, stored as a string.
        val defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString()
        return Alarm(
            0,
            timeInMinutes,
            0,
            true,
            "默认铃声",
            defaultRingtone,
            "",
            100,
            10,
            true,
            1,
            0,
            0,
            0,
            0
        )
    }

    //创建生日默认配置
    fun createNewBirthday() : Birthday {
        // The date comes from ZSCalendarUtil.getCurrentDate as year, month and day at indexes 0, 1
        // and 2. The record starts with id 0, an empty name, no calendars and every reminder
        // switch off.
        val nowDate = ZSCalendarUtil.getCurrentDate();
        val year = nowDate[0]
        val month = nowDate[1]
        val day = nowDate[2]
        val calendars:List<Int> = ArrayList<Int>()
        //闰月
        val runMonth = false
        //是否开启公历提醒
        val isSolarOpen = false
        //是否开启农历提醒
        val isChineseOpen = false
        val name = ""
        return Birthday(0,
            name,
            year,
            month,
            day,
            calendars,
            runMonth,
            isSolarOpen,
            isChineseOpen
        );
    }

    //创建纪念日默认配置
    fun createNewCommemorationDay() : CommemorationDay {
        // This builds the same defaults as createNewBirthday, for a commemoration day.
        val nowDate = ZSCalendarUtil.getCurrentDate();
        val year = nowDate[0]
        val month = nowDate[1]
        val day = nowDate[2]
        val calendars:List<Int> = ArrayList<Int>()
        //闰月
        val runMonth = false
        //是否开启公历提醒
        val isSolarOpen = false
        //是否开启农历提醒
        val isChineseOpen = false
        val name = ""
        return CommemorationDay(
            0,
            name,
            year,
            month,
            day,
            calendars,
            runMonth,
            isSolarOpen,
            isChineseOpen
        )
    }

    //创建日程默认配置
    fun createNewSchedule() : Schedule {
        // A new schedule begins today at 00:00:00, with no repeat, days 0 and an empty reminder
        // list.
        val nowDate = ZSCalendarUtil.getCurrentDate();
        val year = nowDate[0]
        val month = nowDate[1]
        val day = nowDate[2]
        val beginYear= year
        val beginMonth = month
        val beginDay= day
        val beginHour= 0
        val beginMinute = 0
        val beginSecond= 0
        //重复设置
        var repeatSetting= 0
        var type=0
        var days= 0
        var repeatWeek =0
        var repeatMonth= 0
        var state =0
        //提醒列表
        var remindList =  ArrayList<RemindSettingBean>()
        val location= ""
        val content= ""

        return Schedule(
            "",
            0,
            0,
            0,
            "",
            beginYear,
            beginMonth,
            beginDay,
            beginHour,
            beginMinute,
            beginSecond,
            state,
            repeatSetting,
            type,
            days,
            remindList,
            repeatWeek,
            repeatMonth,
            location,
            content
        )
    }

    /**
     * The getter returns the private list itself, not a copy, so changes a caller makes alter the
     * order that getSelectedDaysString relies on. getWeekDays does the same.
     */
    fun getDayBits(): ArrayList<Int> = dayBits

    fun getWeekDays(): ArrayList<String> = weekDays

    /**
     * OR-ing in a bit that is already set leaves the mask as it was.
     */
    fun addBit(bitMask: Int, bit: Int): Int {
        return bitMask.or(bit)
    }

    /**
     * The OR first makes sure the bit is set, so subtracting it clears just that bit, the same as
     * mask and not bit. Mask 5 with bit 4 gives 5 - 4 = 1, and mask 1 with bit 4 gives (1 or 4) -
     * 4 = 1.
     */
    fun removeBit(bitMask: Int, bit: Int): Int {
        val result = addBit(bitMask, bit)
        return (result - bit)
    }

    fun getSecondsToMillis(seconds: Int): Long {
        return TimeUnit.SECONDS.toMillis(seconds.toLong())
    }

    /**
     * A blue circle marks an enabled day and a white circle a disabled one.
     */
    fun getProperDayDrawable(context: Context, isEnabled: Boolean): Drawable {
        return context.resources.getDrawable(
            if (isEnabled) R.drawable.ic_circle_blue
            else R.drawable.ic_circle_white
        )
    }

    /**
     * Each enabled alarm is armed again without a toast, except a today-only alarm whose minute is
     * now or already past. Type 1 goes through the weekday-mask path and every other type through
     * the interval path. These two-argument calls resolve to the overloads that arm, not to the
     * one-argument overloads that only return text.
     */
    fun rescheduleEnabledAlarms() {
        val alarms = AlarmClockUtils.getAlarmList()
        val enabledAlarms = ArrayList<Alarm>()
        for (alarm in alarms) {
            if (alarm.isEnabled) {
                enabledAlarms.add(alarm)
            }
        }

        for (alarm in enabledAlarms) {
            if (alarm.days == -1 && (alarm.timeInMinutes <= getCurrentDayMinutes())) {
                // skip one-time alarms for today whose time has already passed
            } else {
                if (alarm.type == 1) {
                    scheduleNextNormalAlarm(alarm, false)
                } else {
                    scheduleNextIntervalAlarm(alarm, false)
                }
            }
        }
    }

    /**
     * The notification is cancelled by id alone, with no tag.
     */
    fun hideNotification(id: Int) {
        val notificationManager = TTMyApplication.CONTEXT.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(id)
    }

    /**
     * The screen state comes from PowerManager.isScreenOn for the app context.
     */
    fun isScreenOn(): Boolean {
        val powerManager = TTMyApplication.CONTEXT.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isScreenOn
    }

    /**
     * This overload does the same computation as the two-argument one but arms nothing and shows
     * no toast; it only returns the countdown. A mask with no day bits gives an empty string.
     */
    fun scheduleNextNormalAlarm(alarm: Alarm): String {
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        val currentDayMinutes = getCurrentDayMinutes()
        if (alarm.days == -1) {
            return formatMinutesToTimeString(alarm.timeInMinutes - currentDayMinutes)
        }
        if (alarm.days == -2) {
            return formatMinutesToTimeString(alarm.timeInMinutes - currentDayMinutes + DAY_MINUTES)
        }
        for (i in 0..7) {
            val days = alarm.days
            // The bit test here is written as 2^index and days, but it works out the same as in
            // the two-argument overload.
            if (2.0.pow(((calendar[Calendar.DAY_OF_WEEK] + 5) % 7).toDouble()).toInt() and days != 0
                && (alarm.timeInMinutes > currentDayMinutes || i > 0)
            ) {
                return formatMinutesToTimeString(alarm.timeInMinutes - currentDayMinutes + i * DAY_MINUTES)
            }
            calendar.add(Calendar.DATE, 1)
        }
        return ""
    }

    /**
     * This computes without arming: the minutes to the alarm time on its begin date, from
     * timeInMinutes minus now plus the days to the begin date × 1440. If that isn't ahead, the
     * same time tomorrow is used: with the begin date today, 08:00 at 10:00 gives -120 and falls
     * back to 1320 minutes. The repeat period that the three-argument overload uses is ignored
     * here.
     */
    fun scheduleNextIntervalAlarm(alarm: Alarm): String {
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        val currentDayMinutes = getCurrentDayMinutes()
        val interval = alarm.timeInMinutes - currentDayMinutes + TTDateUtils.differentDays(
            Date(
                calendar[Calendar.YEAR] - 1900,
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
            ),
            Date(
                alarm.beginDateYear - 1900, alarm.beginDateMonth - 1, alarm.beginDateDay
            )
        ) * DAY_MINUTES
        Log.e("scheduleNextIntervalAlarm", interval.toString())
        return if (interval > 0) {
            formatMinutesToTimeString(interval)
        } else {
            formatMinutesToTimeString(alarm.timeInMinutes - currentDayMinutes + DAY_MINUTES)
        }
    }

    /**
     * This follows the same day logic as the one-argument overload, and each branch also arms the
     * alarm and, when asked, shows a toast with the countdown. The today branch arms whatever the
     * sign of the interval.
     */
    fun scheduleNextNormalAlarm(alarm: Alarm, showToast: Boolean): String {
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        val currentDayMinutes = getCurrentDayMinutes()
        return if (alarm.days == -1) {
            // today alarm
            val interval: Int = alarm.timeInMinutes  - currentDayMinutes
            setupAlarmClock(alarm, interval * 60 - calendar.get(Calendar.SECOND))
            val pattern =
                formatMinutesToTimeString(interval)
            if (showToast) {
                Toast.makeText(TTMyApplication.CONTEXT, "重复闹钟，${pattern}后再次响铃", Toast.LENGTH_LONG).show()
            }
            pattern
        } else if (alarm.days == -2) {
            // tomorrow alarm
            val interval: Int = alarm.timeInMinutes  - currentDayMinutes + DAY_MINUTES
            setupAlarmClock(alarm, interval * 60 - calendar.get(Calendar.SECOND))
            val pattern =
                formatMinutesToTimeString(interval)
            if (showToast) {
                Toast.makeText(TTMyApplication.CONTEXT, "重复闹钟，${pattern}后再次响铃", Toast.LENGTH_LONG).show()
            }
            pattern
        } else {
            // week loop
            for (i in 0..7) {
                Log.e("scheduleNextNormalAlarm", i.toString())
                val index = (calendar[Calendar.DAY_OF_WEEK] + 5) % 7
                if (alarm.days and 2.0.pow(index.toDouble())
                        .toInt() != 0 && (alarm.timeInMinutes > currentDayMinutes || i > 0)
                ) {
                    val inMinutes =
                        alarm.timeInMinutes - currentDayMinutes + i * DAY_MINUTES
                    setupAlarmClock(alarm, inMinutes * 60 - calendar[Calendar.SECOND])
                    val pattern =
                        formatMinutesToTimeString(inMinutes)
                    if (showToast) {
                        Toast.makeText(TTMyApplication.CONTEXT, "重复闹钟，${pattern}后再次响铃", Toast.LENGTH_LONG).show()
                    }
                    return pattern
                }
                calendar.add(Calendar.DATE, 1)
            }
            ""
        }
    }

    /** With arm false it only reports the countdown, as the alarm list does for each row. */
    fun scheduleNextIntervalAlarm(alarm: Alarm, showToast: Boolean, arm: Boolean = true): String {
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        val currentDayMinutes = getCurrentDayMinutes()
        // This is the repeat period in minutes, with a month counted as 30 days. 1 day and 2 hours
        // give 1440 + 120 = 1560.
        val repeatTime = alarm.delayTimeMinutes + alarm.delayTimeHour * 60 + alarm.delayTimeDay * 24 * 60 +
                alarm.delayTimeMonth * 24 * 60 * 30
        val interval: Int
        if (repeatTime > 0 && TTDateUtils.isBeforeAndEqual("${alarm.beginDateYear}-${alarm.beginDateMonth}-${alarm.beginDateDay} ${alarm.beginDateHour}:${alarm.beginDateMinute}")) {
            val time = TTDateUtils.currentDate("${alarm.beginDateYear}-${alarm.beginDateMonth}-${alarm.beginDateDay} ${alarm.beginDateHour}:${alarm.beginDateMinute}")
            // The interval is what is left of the current period, read as minutes. With a period
            // of 60, a value of 135 gives 60 - 15 = 45, and an exact multiple such as 120 gives a
            // full 60, never 0.
            interval = (repeatTime.toLong() - (time.toLong() % repeatTime.toLong())).toInt()
        } else {
            // 当天剩余分钟数加上与开始日期相隔的天数
            val minutesDiff: Int = alarm.timeInMinutes - currentDayMinutes
            val daysInMinutes: Int = TTDateUtils.differentDays(
                Date(
                    calendar[Calendar.YEAR] - 1900,
                    calendar[Calendar.MONTH],
                    calendar[Calendar.DAY_OF_MONTH]
                ),
                Date(
                    alarm.beginDateYear - 1900, alarm.beginDateMonth - 1, alarm.beginDateDay
                )
            ) * 24 * 60
            // Without a usable period, the delay is the minutes to the alarm time on its begin
            // date. Unlike the one-argument overload, a result that isn't ahead gives an empty
            // string and arms nothing.
            interval = daysInMinutes + minutesDiff
        }
        Log.e("updateCommemorationDay6",interval.toString())
        return if (interval > 0) {
            // Seconds are subtracted so that the alarm fires on the minute boundary, the same as
            // in the other scheduling paths.
            if (arm) setupAlarmClock(alarm, interval * 60 - calendar[Calendar.SECOND])
            val pattern =
                formatMinutesToTimeString(interval)
            if (showToast) {
                Toast.makeText(TTMyApplication.CONTEXT, "重复闹钟，${pattern}后再次响铃", Toast.LENGTH_LONG).show()
            }
            pattern
        } else {
            ""
        }
    }

}

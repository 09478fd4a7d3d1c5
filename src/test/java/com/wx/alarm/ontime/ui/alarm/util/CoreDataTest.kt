/*
 * Checks data that the app stores and computes. Alarms and schedules are saved through
 * AlarmClockUtils and ScheduleUtils and read back with their fields intact. ZSLunarUtil converts
 * Gregorian dates into lunar month and day texts.
 */
package com.wx.alarm.ontime.ui.alarm.util

import com.wx.alarm.ontime.bean.RemindSettingBean
import com.wx.alarm.ontime.ui.alarm.alarmclock.bean.Alarm
import com.wx.alarm.ontime.ui.alarm.schedule.bean.Schedule
import com.wx.alarm.ontime.util.ZSLunarUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreDataTest {

    private fun alarm(id: Int, timeInMinutes: Int, label: String) =
        Alarm(id, timeInMinutes, 31, true, "默认铃声", "content://ring/1", label, 80, 10, true, 1, 0, 0, 0, 0)

    @Test
    fun savedListReplacesAnItemOfTheSameIdAndReadsBack() {
        AlarmClockUtils.insertAlarm(alarm(1, 480, "起床"))
        AlarmClockUtils.insertAlarm(alarm(2, 600, "开会"))
        // A second insert with id 1 replaces the first item instead of adding a new one.
        AlarmClockUtils.insertAlarm(alarm(1, 420, "早起"))

        val alarms = AlarmClockUtils.getAlarmList()
        // The replaced item keeps its first position, ahead of id 2.
        assertEquals(listOf(1, 2), alarms.map { it.id })
        assertEquals("早起", alarms[0].label)
        assertEquals(420, alarms[0].timeInMinutes)
        assertEquals(31, alarms[0].days)
        assertEquals("content://ring/1", alarms[0].soundUri)

        // Deleting takes the item read back, and only id 1 remains.
        AlarmClockUtils.deleteAlarmList(alarms[1])
        assertEquals(listOf(1), AlarmClockUtils.getAlarmList().map { it.id })

        // a schedule comes back with its reminders
        ScheduleUtils.insertSchedule(
            Schedule("2026年1月2日", 3, 540, 1, "生活", 2026, 1, 2, 9, 0, 0, 0, 1, 0, -1,
                arrayListOf(RemindSettingBean(9, 2, 2)), 0, 0, "", "开会")
        )
        // getScheduleWithId returns null for an unknown id, and the !! turns that into a test
        // failure.
        val schedule = ScheduleUtils.getScheduleWithId(3)!!
        assertEquals("开会", schedule.content)
        assertEquals(listOf(RemindSettingBean(9, 2, 2)), schedule.remindList)
    }

    @Test
    fun lunarMonthAndDayOfAGregorianDate() {
        // solarToLunar takes a year, a 1-based month and a day, and returns the month text
        // followed by the day text; the three fixed dates include one in a leap month and one on
        // the thirtieth.
        assertArrayEquals(arrayOf("正月", "初一"), ZSLunarUtil.solarToLunar(2021, 2, 12))
        assertArrayEquals(arrayOf("闰四月", "初一"), ZSLunarUtil.solarToLunar(2020, 5, 23))
        assertArrayEquals(arrayOf("腊月", "三十"), ZSLunarUtil.solarToLunar(2023, 1, 21))
    }
}

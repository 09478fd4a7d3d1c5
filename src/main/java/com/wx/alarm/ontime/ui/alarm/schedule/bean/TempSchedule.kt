package com.wx.alarm.ontime.ui.alarm.schedule.bean

/**
 * The schedules of one date ("yyyy年M月d日"), one group of the schedule list.
 */
data class TempSchedule(val date: String, val tempScheduleBeanList: ArrayList<Schedule>)

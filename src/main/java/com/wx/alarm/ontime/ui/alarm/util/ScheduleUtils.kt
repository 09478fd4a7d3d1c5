/*
 * Keeps two separate lists under their own keys, schedules and categories, through the shared
 * loadList, putById and removeById helpers. Insert and update do the same thing. Categories can be
 * added or changed here but not removed.
 */
package com.wx.alarm.ontime.ui.alarm.util

import com.wx.alarm.ontime.bean.CategorySettingBean
import com.wx.alarm.ontime.ui.alarm.schedule.bean.Schedule

/**
 * The saved schedules and the user's own schedule categories. Inserting or updating an item whose
 * id is already saved replaces it.
 */
object ScheduleUtils {
    private const val KEY = "schedule_list"
    /**
     * Categories are stored apart from schedules, so the same id can appear in both lists without
     * one replacing the other.
     */
    private const val CATEGORY_KEY = "category_list"

    fun getScheduleList(): ArrayList<Schedule> = loadList(KEY)

    fun getScheduleWithId(id: Int): Schedule? = getScheduleList().firstOrNull { it.id == id }

    fun insertSchedule(schedule: Schedule) = putById(KEY, schedule) { it.id }

    fun updateSchedule(schedule: Schedule) = putById(KEY, schedule) { it.id }

    fun deleteScheduleList(schedule: Schedule) = removeById<Schedule>(KEY, schedule.id) { it.id }

    fun getCategoryList(): ArrayList<CategorySettingBean> = loadList(CATEGORY_KEY)

    fun getCategoryWithId(id: Int): CategorySettingBean? = getCategoryList().firstOrNull { it.id == id }

    fun insertCategory(category: CategorySettingBean) = putById(CATEGORY_KEY, category) { it.id }

    fun updateCategory(category: CategorySettingBean) = putById(CATEGORY_KEY, category) { it.id }
}

/*
 * Keeps commemoration days as one JSON list under its own key through the shared list helpers.
 * Each call loads the whole list again, so a lookup sees the latest save.
 */
package com.wx.alarm.ontime.ui.alarm.util

import com.wx.alarm.ontime.ui.alarm.commemoration.bean.CommemorationDay

/**
 * The saved commemoration days. Inserting one whose id is already saved replaces it.
 */
object CommemorationDayUtils {
    private const val KEY = "commemoration_day_list"

    fun getCommemorationDayList(): ArrayList<CommemorationDay> = loadList(KEY)

    fun getCommemorationDayWithId(id: Int): CommemorationDay? =
        getCommemorationDayList().firstOrNull { it.id == id }

    fun insertCommemorationDay(commemorationDay: CommemorationDay) = putById(KEY, commemorationDay) { it.id }

    /**
     * Removes every saved entry with that id.
     */
    fun deleteCommemorationDayList(commemorationDay: CommemorationDay) =
        removeById<CommemorationDay>(KEY, commemorationDay.id) { it.id }
}

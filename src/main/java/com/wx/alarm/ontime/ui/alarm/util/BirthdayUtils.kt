package com.wx.alarm.ontime.ui.alarm.util

import com.wx.alarm.ontime.ui.alarm.birthday.bean.Birthday

/**
 * The saved birthdays. Inserting a birthday whose id is already saved replaces it.
 */
object BirthdayUtils {
    private const val KEY = "birthday_list"

    fun getBirthdayList(): ArrayList<Birthday> = loadList(KEY)

    fun getBirthdayWithId(id: Int): Birthday? = getBirthdayList().firstOrNull { it.id == id }

    fun insertBirthday(birthday: Birthday) = putById(KEY, birthday) { it.id }

    fun deleteBirthdayList(birthday: Birthday) = removeById<Birthday>(KEY, birthday.id) { it.id }
}

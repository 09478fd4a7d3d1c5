package com.wx.alarm.ontime.ui.alarm.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wx.alarm.ontime.util.TTMmkvUtil

/**
 * The saved lists (alarms, schedules, birthdays …): each is one Gson JSON array under its key in
 * TTMmkvUtil. An item is found by its id; putting an item whose id is already there replaces it.
 */
internal inline fun <reified T> loadList(key: String): ArrayList<T> {
    val json = TTMmkvUtil.getString(key)
    if (json.isNullOrEmpty()) {
        return ArrayList()
    }
    return Gson().fromJson(json, object : TypeToken<ArrayList<T>>() {}.type) ?: ArrayList()
}

internal fun saveList(key: String, list: List<*>) {
    TTMmkvUtil.set(key, Gson().toJson(list))
}

internal inline fun <reified T> putById(key: String, item: T, id: (T) -> Int) {
    val list = loadList<T>(key)
    val index = list.indexOfFirst { id(it) == id(item) }
    if (index >= 0) {
        list[index] = item
    } else {
        list.add(item)
    }
    saveList(key, list)
}

internal inline fun <reified T> removeById(key: String, itemId: Int, crossinline id: (T) -> Int) {
    val list = loadList<T>(key)
    list.removeAll { id(it) == itemId }
    saveList(key, list)
}

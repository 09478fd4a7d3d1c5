package com.wx.alarm.ontime.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The ring search history, kept in TTMmkvUtil as a Gson JSON list, oldest first. A word searched
 * again moves to the end, so it is listed once.
 */
class TTSearchHiUtils {
    private val gson = Gson()

    /** The saved words, oldest first; a new list on each read. */
    val historyList: MutableList<String>
        get() {
            val json = TTMmkvUtil.getString(KEY) ?: return mutableListOf()
            return gson.fromJson<MutableList<String>>(json, object : TypeToken<MutableList<String>>() {}.type)
                ?: mutableListOf()
        }

    fun insertHistory(word: String) {
        val list = historyList
        list.remove(word)
        list.add(word)
        save(list)
    }

    fun deleteHistory(word: String) {
        val list = historyList
        list.remove(word)
        save(list)
    }

    fun clearHistory() {
        save(mutableListOf())
    }

    private fun save(list: List<String>) {
        TTMmkvUtil.set(KEY, gson.toJson(list))
    }

    companion object {
        private const val KEY = "search_history"
    }
}

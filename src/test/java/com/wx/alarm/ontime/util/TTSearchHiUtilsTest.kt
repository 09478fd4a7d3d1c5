package com.wx.alarm.ontime.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TTSearchHiUtilsTest {

    @Test
    fun historyKeepsSearchOrderListsAWordOnceAndClears() {
        val history = TTSearchHiUtils()
        history.insertHistory("闹钟")
        history.insertHistory("起床")
        history.insertHistory("闹钟")
        // Oldest first; a word searched again moves to the end instead of showing twice.
        assertEquals(listOf("起床", "闹钟"), history.historyList)

        // The data wipe clears it through a new instance.
        TTSearchHiUtils().clearHistory()
        assertTrue(history.historyList.isEmpty())
    }
}

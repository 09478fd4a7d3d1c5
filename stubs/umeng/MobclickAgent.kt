/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent, not served by Maven
 * Central). Analytics are not rebuilt: an event is only written to the log.
 */
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    @JvmStatic
    fun onEvent(context: Context?, eventId: String?) {
        Log.d("MobclickAgent", "event $eventId")
    }
}

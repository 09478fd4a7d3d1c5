package com.wx.alarm.ontime.ui.web

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Opens web pages and the pages that ship with the app in WebActivityTT.
 */
object WebHelper {

    /**
     * type 0: key names a page shipped with the app (res/raw/<key>.html, e.g. the privacy policy);
     * any other type: key is a URL.
     */
    fun showWeb(context: Context, key: String, title: String, type: Int) {
        if (type == 0) {
            start(context, null, key, title)
        } else {
            start(context, key, null, title)
        }
    }

    fun showWeb(context: Context, url: String, title: String) {
        start(context, url, null, title)
    }

    /**
     * A partner page: tag names the caller's source; the page's own title is shown.
     */
    fun showNewWeb(context: Context, url: String, tag: String) {
        start(context, url, null, null)
    }

    private fun start(context: Context, url: String?, page: String?, title: String?) {
        val intent = Intent(context, WebActivityTT::class.java)
            .putExtra(WebActivityTT.EXTRA_URL, url)
            .putExtra(WebActivityTT.EXTRA_PAGE, page)
            .putExtra(WebActivityTT.EXTRA_TITLE, title)
        // A plain context (not an activity) needs a new task to start a screen.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}

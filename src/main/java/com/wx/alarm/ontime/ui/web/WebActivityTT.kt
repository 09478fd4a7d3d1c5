/*
 * Shows either a raw HTML resource or a URL, chosen from the intent extras, and EXTRA_PAGE wins
 * when both are set. initJkView sets up the WebView, and initJkData then fills the title and loads
 * the content. Back steps through the WebView's history before leaving the screen. onDestroy
 * destroys the WebView before the activity itself goes.
 */
package com.wx.alarm.ontime.ui.web

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.TTStatusBarUtil

/**
 * The WebView screen of WebHelper: shows a URL, or a page shipped with the app in res/raw.
 */
class WebActivityTT : TTBaseActivity() {

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_PAGE = "page"
        const val EXTRA_TITLE = "title"
    }

    private lateinit var webView: WebView

    override fun setJkLayoutId(): Int = R.layout.activity_web

    @SuppressLint("SetJavaScriptEnabled")
    override fun initJkView(savedInstanceState: Bundle?) {
        TTStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        TTStatusBarUtil.darkMode(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        webView = findViewById(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // Links open in this screen, not in another browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                // A screen opened without a title shows the page's own.
                if (intent.getStringExtra(EXTRA_TITLE) == null) {
                    findViewById<TextView>(R.id.tv_title).text = title
                }
            }
        }
    }

    override fun initJkData() {
        // A null title clears the text here, and onReceivedTitle later fills it with the page's
        // own title.
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(EXTRA_TITLE)
        val page = intent.getStringExtra(EXTRA_PAGE)
        if (page != null) {
            // The page extra is a raw resource name without its extension. An unknown name gives
            // id 0, and opening that id throws Resources.NotFoundException.
            val id = resources.getIdentifier(page, "raw", packageName)
            val html = resources.openRawResource(id).bufferedReader().use { it.readText() }
            // With no base URL the page loads as about:blank, so relative links and images in it
            // have nothing to resolve against.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        } else {
            webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
        }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}

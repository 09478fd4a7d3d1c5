/*
 * Robolectric tests that two kinds of links open WebActivityTT with the expected URL and title.
 * open() first asserts the intent targets WebActivityTT, then builds it; url() reads the last URL
 * the WebView shadow was asked to load and title() reads the title view. One test taps an image on
 * the almanac screen, the other taps the web link of a ring row bound by TTColumnListAdapter.
 */
package com.wx.alarm.ontime.ui.web

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.adapter.TTColumnListAdapter
import com.wx.alarm.ontime.bean.TTColumnListBean
import com.wx.alarm.ontime.ui.alarm.alarmclock.SZAlmanacActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebHelperTest {

    private fun open(intent: Intent): WebActivityTT {
        assertEquals(WebActivityTT::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(WebActivityTT::class.java, intent).setup().get()
    }

    private fun WebActivityTT.url() = shadowOf(findViewById<WebView>(R.id.web_view)).lastLoadedUrl

    private fun WebActivityTT.title() = findViewById<TextView>(R.id.tv_title).text.toString()

    @Test
    fun anAlmanacLinkOpensItsPageUnderItsTitle() {
        val almanac = Robolectric.buildActivity(SZAlmanacActivity::class.java).setup().get()
        almanac.findViewById<View>(R.id.iv_ljcs).performClick()
        // The tap may post its work, so the main looper is idled before reading the started
        // intent.
        shadowOf(Looper.getMainLooper()).idle()

        val web = open(shadowOf(almanac).nextStartedActivity)
        assertEquals("https://fortune.example/yishengbazixiangpi/index?channel=YOUR_CHANNEL_ID_1", web.url())
        assertEquals("热门测算", web.title())
    }

    @Test
    fun aRingsPartnerLinkOpensItsPage() {
        // A plain activity only hosts the list, so the adapter can be tested on its own.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(host)
        list.layoutManager = LinearLayoutManager(host)
        val adapter = TTColumnListAdapter()
        list.adapter = adapter
        host.setContentView(list)
        // One row with id 9001; the expected URL ends in wno=9001, so the row's id is appended to
        // the link.
        adapter.setList(listOf(TTColumnListBean.Data().apply { id = "9001"; title = "起床号"; audiourl = "a.mp3" }))
        // Measured and laid out by hand so position 0 has a bound view holder to tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 600, 1000)

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_column_web).performClick()
        val web = open(shadowOf(host).nextStartedActivity)
        assertEquals("https://iring.diyring.cc/friend/YOUR_PARTNER_ID?wno=9001", web.url())
        // This link opens the page with an empty title.
        assertEquals("", web.title())
    }
}

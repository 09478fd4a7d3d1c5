/*
 * Robolectric tests of the ring-browsing activity against a LocalServer that is started before
 * each test. The server's address is handed over through the LOCAL_SERVER_PROPERTY system property
 * and cleared afterwards. Replies arrive in real time, so waitFor alternates idling the main
 * looper with short sleeps until a condition holds or ten seconds pass. The tests cover column
 * tabs, paging by pull gestures on the SmartRefreshLayout, preview playback through RingUtil,
 * search by hot word or typed text with its history, downloading and setting a ring, a denied
 * permission and a server that cannot be reached. All expected titles and counts are what the
 * LocalServer serves.
 */
package com.wx.alarm.ontime.ui.alarm.ring

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.ringtone.common.common.download.DownloadHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.dialog.TTSetRingShowDialog
import com.wx.alarm.ontime.ttapi.LOCAL_SERVER_PROPERTY
import com.wx.alarm.ontime.ui.alarm.util.RingUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import stubs.server.LocalServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CoolRingActivityTTTest {

    private lateinit var server: LocalServer

    @Before
    fun startServer() {
        server = LocalServer.start()
        System.setProperty(LOCAL_SERVER_PROPERTY, server.baseUrl)
        // Gives every data source a default MediaInfo so that the shadow player accepts the
        // preview URLs.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    @After
    fun stopServer() {
        RingUtil.destory()
        System.clearProperty(LOCAL_SERVER_PROPERTY)
        server.stop()
    }

    /**
     * Runs main-looper work that is due within the next 100 ms of shadow time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Polls until the condition is true and fails with the given name once ten seconds of
     * wall-clock time have passed. Each round advances the looper 20 ms and sleeps 10 ms of real
     * time so that replies can arrive. The last 100 ms idle lets work posted by the final reply
     * finish before the test reads views.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("waited in vain for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun open() = Robolectric.buildActivity(CoolRingActivityTT::class.java).setup().get()

    /**
     * Reads titles from the BaseQuickAdapter's data rather than from views, so rows that are off
     * screen are counted too.
     */
    private fun CoolRingActivityTT.titles(id: Int) =
        (findViewById<RecyclerView>(id).adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>)
            .data.map { (it as com.wx.alarm.ontime.bean.TTColumnListBean.Data).title }

    /**
     * Scrolls the position into view and idles so that a holder gets bound. The !! throws if it
     * still is not.
     */
    private fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Counts the requests so far whose path contains /p/q_colres, which lets a test prove that a
     * pull sent nothing new.
     */
    private fun colresRequests() = server.requests.count { it.contains("/p/q_colres") }

    /** Drags the list's content down from its top (up = false) or up from its end (up = true). */
    private fun pull(layout: SmartRefreshLayout, up: Boolean) {
        val list = layout.getChildAt(0) as RecyclerView
        list.scrollToPosition(if (up) list.adapter!!.itemCount - 1 else 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val t = SystemClock.uptimeMillis()
        // Pulling up moves the finger 600 px from y 300 to -300, and pulling down moves it 1200 px
        // to 1500. Down, two moves to the same point and up all share one timestamp.
        val far = if (up) -600f else 1200f
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 300f + far,
            MotionEvent.ACTION_MOVE to 300f + far, MotionEvent.ACTION_UP to 300f + far)) {
            val event = MotionEvent.obtain(t, t, action, 100f, y, 0)
            layout.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    @Test
    fun columnTabsListTheirRings() {
        val activity = open()
        // The first column loads 20 rows.
        waitFor("the first column") { activity.titles(R.id.rv_column_list).size == 20 }

        val tabs = activity.findViewById<RecyclerView>(R.id.rv_column_sub)
        // Three sub-tabs are served, and the first shows 热门 while selected.
        assertEquals(3, tabs.adapter!!.itemCount)
        assertEquals("热门", tabs.row(0).findViewById<TextView>(R.id.item_point_tv).text.toString())
        assertEquals("起床号", activity.titles(R.id.rv_column_list)[0])

        tabs.row(2).performClick()
        waitFor("the tab 搞笑") { activity.titles(R.id.rv_column_list).size == 4 }
        assertEquals(listOf("搞笑闹钟快起来", "猫咪叫你起床", "搞笑鸭子叫", "搞笑起床歌"), activity.titles(R.id.rv_column_list))
        // After tab 2 is picked, tab 0's label text is empty and tab 2 shows 搞笑, so only the
        // selected tab shows text.
        assertEquals("", tabs.row(0).findViewById<TextView>(R.id.item_point_tv).text.toString())
        assertEquals("搞笑", tabs.row(2).findViewById<TextView>(R.id.item_point_tv).text.toString())
    }

    @Test
    fun pullingUpPagesToTheLastPageAndPullingDownStartsAgain() {
        val activity = open()
        waitFor("the first page") { activity.titles(R.id.rv_column_list).size == 20 }
        val layout = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)

        pull(layout, up = true)
        // The second page is requested with px=1 and adds 5 rows, for 25 in all.
        waitFor("the second page") { activity.titles(R.id.rv_column_list).size == 25 }
        assertTrue(server.requests.last().contains("px=1"))

        // The second page was short: it was the last, so pulling up asks for nothing more.
        val asked = colresRequests()
        pull(layout, up = true)
        // There is nothing to wait for here, so the test sleeps 300 ms of real time and idles
        // once, giving any request time to arrive before the count is compared.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(asked, colresRequests())
        assertEquals(25, activity.titles(R.id.rv_column_list).size)

        pull(layout, up = false)
        waitFor("the first page again") { activity.titles(R.id.rv_column_list).size == 20 }
        // Pulling down requests px=0 again and replaces the 25 rows with the first 20.
        assertTrue(server.requests.last().contains("px=0"))
    }

    @Test
    fun tappingARowPlaysItAndTappingItAgainPauses() {
        val activity = open()
        waitFor("the list") { activity.titles(R.id.rv_column_list).size == 20 }
        val list = activity.findViewById<RecyclerView>(R.id.rv_column_list)

        list.row(4).performClick()
        waitFor("the preview") { RingUtil.isPlaying() }
        // While row 4 plays, its rank number gives way to an icon. Row 3 still shows 4, so ranks
        // are the position plus one.
        assertEquals(View.VISIBLE, list.row(4).findViewById<View>(R.id.iv_column_rank).visibility)
        assertEquals(View.GONE, list.row(4).findViewById<View>(R.id.tv_column_rank).visibility)
        assertEquals("4", list.row(3).findViewById<TextView>(R.id.tv_column_rank).text.toString())

        list.row(4).performClick()
        // The second tap stops playback before the looper runs. After idling, row 4 shows its rank
        // 5 again.
        assertFalse(RingUtil.isPlaying())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals("5", list.row(4).findViewById<TextView>(R.id.tv_column_rank).text.toString())
    }

    @Test
    fun aHotWordSearchesItAndTheHistoryKeepsIt() {
        val activity = open()
        val tags = activity.findViewById<FlowLayout>(R.id.fl_jishenyiqu)
        // Four hot words are served.
        waitFor("the hot words") { tags.childCount == 4 }

        tags.getChildAt(0).findViewById<View>(R.id.tvValue).performClick()
        waitFor("the results") { activity.titles(R.id.re_ring_sslb).isNotEmpty() }
        // Tapping the first hot word puts 起床 in ring_r and lists the six matching titles.
        assertEquals("起床", activity.findViewById<EditText>(R.id.ring_r).text.toString())
        assertEquals(listOf("起床号", "公鸡打鸣起床", "搞笑闹钟快起来", "起床困难户专用", "猫咪叫你起床", "搞笑起床歌"),
            activity.titles(R.id.re_ring_sslb))

        // A typed search joins the history, newest first; a word can be deleted from it.
        activity.findViewById<EditText>(R.id.ring_r).setText("钢琴")
        activity.findViewById<View>(R.id.tv_ring_search).performClick()
        waitFor("the typed search") { activity.titles(R.id.re_ring_sslb) == listOf("钢琴晨曲") }
        // The history is read after ring_r is clicked. Row 1 is the older word, 起床, and its clear
        // icon removes it.
        activity.findViewById<View>(R.id.ring_r).performClick()
        val history = activity.findViewById<RecyclerView>(R.id.re_ring_ssls)
        assertEquals(listOf("钢琴", "起床"), (history.adapter as com.wx.alarm.ontime.adapter.TTSearchHiAdapter).data)
        history.row(1).findViewById<View>(R.id.item_hi_clear_iv).performClick()
        assertEquals(listOf("钢琴"), (history.adapter as com.wx.alarm.ontime.adapter.TTSearchHiAdapter).data)
    }

    @Test
    fun aSearchThatFindsNothingSaysSoUntilTheNextSearchFinds() {
        val activity = open()
        activity.findViewById<EditText>(R.id.ring_r).setText("外星人")
        activity.findViewById<View>(R.id.tv_ring_search).performClick()
        val empty = activity.findViewById<TextView>(R.id.wss)
        waitFor("the empty result") { empty.visibility == View.VISIBLE }
        // The empty message wraps the query, so searching 外星人 shows 未搜索到外星人铃声 while the result
        // list is gone.
        assertEquals("未搜索到外星人铃声", empty.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.re_ring_sslb).visibility)

        activity.findViewById<EditText>(R.id.ring_r).setText("海浪")
        activity.findViewById<View>(R.id.tv_ring_search).performClick()
        waitFor("the next result") { activity.titles(R.id.re_ring_sslb) == listOf("海浪轻拍") }
        assertEquals(View.GONE, empty.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.re_ring_sslb).visibility)
    }

    @Test
    fun settingARingDownloadsItAndMakesItTheAlarmRing() {
        val app = RuntimeEnvironment.getApplication()
        // Write permission is granted before the tap, so no permission request comes between the
        // tap and the download.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = open()
        waitFor("the list") { activity.titles(R.id.rv_column_list).size == 20 }

        activity.findViewById<RecyclerView>(R.id.rv_column_list).row(2)
            .findViewById<View>(R.id.tv_column_select).performClick()
        waitFor("the ring set") { ShadowDialog.getLatestDialog() is TTSetRingShowDialog }

        // Row 2's ring is expected at audio/9003.wav, and the saved file must begin with the four
        // bytes RIFF.
        val file = File(DownloadHelper.getRingSavePath(server.baseUrl + "audio/9003.wav"))
        assertEquals("RIFF", String(file.readBytes().copyOf(4)))
        // Exactly one content insert is expected, titled 海浪轻拍. ALARM_ALERT must then name a URI
        // whose bytes equal the downloaded file.
        val insert = shadowOf(app.contentResolver).insertStatements.single()
        assertEquals("海浪轻拍", insert.contentValues.getAsString("title"))
        val alarmSound = Settings.System.getString(app.contentResolver, Settings.System.ALARM_ALERT)
        val ring = app.contentResolver.openInputStream(android.net.Uri.parse(alarmSound))!!.use { it.readBytes() }
        assertTrue(ring.contentEquals(file.readBytes()))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_download).visibility)
    }

    @Test
    fun aDeniedStoragePermissionDownloadsNothing() {
        val activity = open()
        waitFor("the list") { activity.titles(R.id.rv_column_list).size == 20 }
        activity.findViewById<RecyclerView>(R.id.rv_column_list).row(0)
            .findViewById<View>(R.id.tv_column_select).performClick()
        // Without a grant, the tap asks for permission. Every requested permission is answered
        // with a denial.
        val asked = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()

        // Cancelling the dialog that follows the denial must show the no-permission toast, with no
        // /audio/ request made and no file written.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel_reminder_cancel).performClick()
        idle()
        assertEquals("没有存储权限，无法设置铃声！", ShadowToast.getTextOfLatestToast())
        assertTrue(server.requests.none { it.contains("/audio/") })
        assertFalse(File(DownloadHelper.getRingSavePath(server.baseUrl + "audio/9001.wav")).exists())
    }

    @Test
    fun aServerThatIsDownShowsTheNoNetworkViewUntilARetryReachesIt() {
        // The property points at an address the test expects to be unreachable, so the first load
        // shows ll_no_network.
        System.setProperty(LOCAL_SERVER_PROPERTY, "http://127.0.0.1:1/")
        val activity = open()
        val noNetwork = activity.findViewById<View>(R.id.ll_no_network)
        waitFor("the no-network view") { noNetwork.visibility == View.VISIBLE }

        // Restoring the property before tv_retry is clicked means the retry has to read the
        // address afresh to reach the server and hide the no-network view.
        System.setProperty(LOCAL_SERVER_PROPERTY, server.baseUrl)
        activity.findViewById<View>(R.id.tv_retry).performClick()
        waitFor("the list") { activity.titles(R.id.rv_column_list).size == 20 }
        assertEquals(View.GONE, noNetwork.visibility)
    }
}

/*
 * Exercises the "download rings" tab of AddAlarmActivityTT's ring popup over real HTTP to
 * LocalServer, whose address the app reads from LOCAL_SERVER_PROPERTY. Loading runs off the main
 * thread, so the tests poll with waitFor, which both advances the main looper and sleeps in real
 * time until a condition holds. Each test opens a new alarm's editor and popup through
 * openDownloadTab. It then checks paging by pull-up and preview playback, the download that
 * becomes the alarm's sound, or the no-network view and retry. The server, the property and the
 * ring player are set up before every test and cleared after it.
 */
package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.ringtone.common.common.download.DownloadHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.dialog.TTSetRingShowDialog
import com.wx.alarm.ontime.ttapi.LOCAL_SERVER_PROPERTY
import com.wx.alarm.ontime.ui.alarm.util.AlarmClockUtils
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.alarm.util.RingUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.server.LocalServer
import java.io.File
import java.time.Duration

/** The alarm editor's ring popup, tab "download rings", against the local ring server. */
@RunWith(RobolectricTestRunner::class)
class AddAlarmRingListTest {

    private lateinit var server: LocalServer

    @Before
    fun startServer() {
        server = LocalServer.start()
        System.setProperty(LOCAL_SERVER_PROPERTY, server.baseUrl)
        // Every media source gets a default MediaInfo, so the shadow MediaPlayer can prepare any
        // ring the list previews.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // Storage permissions are granted up front, since the download test writes the ring file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    @After
    fun stopServer() {
        // Stops any preview still playing so it cannot carry over into the next test.
        RingUtil.destory()
        System.clearProperty(LOCAL_SERVER_PROPERTY)
        server.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun waitFor(what: String, condition: () -> Boolean) {
        // The 10-second deadline is measured in wall-clock time, because responses arrive from
        // other threads.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("waited in vain for $what", System.currentTimeMillis() < end)
            // Each pass runs 20 ms of looper tasks and also sleeps 10 ms for real. This lets
            // network threads deliver their results and the main thread process what they post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        // A final idle lets the views catch up with the state that met the condition.
        idle()
    }

    /** Opens a new alarm through actionStart and its ring popup on the tab "download rings". */
    private fun openDownloadTab(): Pair<AddAlarmActivityTT, View> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AddAlarmActivityTT.actionStart(host, Config.createNewAlarm(), null)
        // The editor is built from the intent that actionStart sent and is given window focus
        // before the popup is opened.
        val controller = Robolectric.buildActivity(AddAlarmActivityTT::class.java, shadowOf(host).nextStartedActivity)
            .setup().windowFocusChanged(true)
        val activity = controller.get()
        activity.findViewById<View>(R.id.tv_alarm_ring).performClick()
        idle()
        // The tap on tv_alarm_ring creates and shows mRingPopupWindow.
        assertTrue(activity.mRingPopupWindow!!.isShowing)
        val popup = activity.mRingPopupWindow!!.contentView
        popup.findViewById<View>(R.id.ll_download_ring).performClick()
        return activity to popup
    }

    private fun RecyclerView.row(position: Int): View {
        // Scrolling and then idling binds the row first; !! fails if the position still has no
        // view holder.
        scrollToPosition(position)
        idle()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun pullUp(layout: SmartRefreshLayout) {
        val list = layout.getChildAt(0) as RecyclerView
        // Load-more needs the list to be at its end before the drag.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idle()
        val t = SystemClock.uptimeMillis()
        // One gesture from y 300 to y -300, a 600 px upward drag. Every event carries the same
        // time t and is dispatched straight to the refresh layout.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to -300f,
            MotionEvent.ACTION_MOVE to -300f, MotionEvent.ACTION_UP to -300f)) {
            val event = MotionEvent.obtain(t, t, action, 100f, y, 0)
            layout.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    @Test
    fun theDownloadListPagesByTenUpToItsLastPage() {
        val (activity, popup) = openDownloadTab()
        // The first page holds ten rings.
        waitFor("the first page") { activity.TTColumnList.size == 10 }
        val list = popup.findViewById<RecyclerView>(R.id.rlv_download_music)
        assertEquals("起床号", list.row(0).findViewById<TextView>(R.id.item_tv).text.toString())
        // The expected count text is built with the app's own UnitUtils, so the test does not fix
        // its rounding.
        assertEquals("号角乐团 | 32s | " + com.wx.alarm.ontime.ui.alarm.util.UnitUtils.getNumberWan(5620000) + "万",
            list.row(0).findViewById<TextView>(R.id.item_count_tv).text.toString())

        val layout = popup.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        pullUp(layout)
        // The second page brings the total to 12, which is the last page.
        waitFor("the last page") { activity.TTColumnList.size == 12 }
        // The last request must have asked for page px=1.
        assertTrue(server.requests.last().contains("px=1"))
        val asked = server.requests.size
        pullUp(layout)
        Thread.sleep(300)
        idle()
        // A pull at the last page sends no request. The request count is unchanged after 300 ms of
        // real time in which a request could have arrived.
        assertEquals(asked, server.requests.size)

        // A tap on a row previews it.
        list.row(11).performClick()
        waitFor("the preview") { RingUtil.isPlaying() }
        // The twelfth ring is the one marked as playing.
        assertTrue(activity.TTColumnList[11].isPlaying)
    }

    @Test
    fun aDownloadedRingBecomesTheAlarmsSound() {
        val (activity, popup) = openDownloadTab()
        waitFor("the list") { activity.TTColumnList.size == 10 }

        popup.findViewById<RecyclerView>(R.id.rlv_download_music).row(2)
            .findViewById<View>(R.id.item_btn_tv).performClick()
        // The set-ring dialog appears only after the download has finished and the ring has been
        // set.
        waitFor("the ring set") { ShadowDialog.getLatestDialog() is TTSetRingShowDialog }
        val path = DownloadHelper.getRingSavePath(server.baseUrl + "audio/9003.wav")
        // A WAV file starts with the four bytes "RIFF", so the saved file holds the served audio.
        assertEquals("RIFF", String(File(path).readBytes().copyOf(4)))
        assertEquals("海浪轻拍", activity.findViewById<TextView>(R.id.tv_alarm_ring).text.toString())

        // The dialog is closed first; tv_add then saves the alarm with the downloaded file's path
        // and title.
        ShadowDialog.getLatestDialog().dismiss()
        activity.findViewById<View>(R.id.tv_add).performClick()
        idle()
        val saved = AlarmClockUtils.getAlarmList().single()
        assertEquals(path, saved.soundUri)
        assertEquals("海浪轻拍", saved.soundTitle)
    }

    @Test
    fun aServerThatIsDownShowsTheNoNetworkViewUntilARetryReachesIt() {
        // An address with no server behind it makes the first load fail.
        System.setProperty(LOCAL_SERVER_PROPERTY, "http://127.0.0.1:1/")
        val (activity, popup) = openDownloadTab()
        val noNetwork = popup.findViewById<View>(R.id.ll_no_network)
        waitFor("the no-network view") { noNetwork.visibility == View.VISIBLE }
        assertEquals(View.GONE, popup.findViewById<View>(R.id.refresh_layout).visibility)

        // Pointing back at the live server lets the retry succeed: the no-network view hides and
        // the list shows again.
        System.setProperty(LOCAL_SERVER_PROPERTY, server.baseUrl)
        popup.findViewById<View>(R.id.tv_retry).performClick()
        waitFor("the list") { activity.TTColumnList.size == 10 }
        assertEquals(View.GONE, noNetwork.visibility)
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.refresh_layout).visibility)
    }
}

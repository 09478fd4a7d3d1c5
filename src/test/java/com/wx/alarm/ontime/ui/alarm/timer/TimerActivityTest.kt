/*
 * Drives TimerActivity together with the TimerStopService it starts, checking the countdown
 * through the shown minute and second texts, the visible buttons and the shared Config.timerState.
 * open() builds the screen, asserts that it started the service, and starts that service once per
 * test, so a second open() in the same test reuses the running service. idle(seconds) adds 100 ms
 * to each wait, so a one-second tick is not missed. tearDown destroys every screen that is still
 * alive, then the service, so no countdown carries over into the next test.
 */
package com.wx.alarm.ontime.ui.alarm.timer

import android.app.NotificationManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.shawnlin.numberpicker.NumberPicker
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.service.TimerStopService
import com.wx.alarm.ontime.ui.alarm.timer.bean.Timer
import com.wx.alarm.ontime.ui.alarm.timer.bean.TimerState
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.alarm.util.TimerLableUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TimerActivityTest {

    /**
     * Every screen opened in the test, so tearDown can close the ones that are still alive.
     */
    private val controllers = mutableListOf<ActivityController<TimerActivity>>()
    private var service: ServiceController<TimerStopService>? = null

    /** Opens the timer screen and runs the engine service it starts. */
    private fun open(): TimerActivity {
        val controller = Robolectric.buildActivity(TimerActivity::class.java).setup()
        controllers.add(controller)
        val intent = shadowOf(controller.get()).nextStartedService
        assertEquals(TimerStopService::class.java.name, intent.component!!.className)
        // The service is started only on the first open(), with flags 0 and start id 1; later
        // screens talk to that same instance.
        if (service == null) service = Robolectric.buildService(TimerStopService::class.java, intent).create().startCommand(0, 1)
        return controller.get()
    }

    /** A little over the seconds: Robolectric moves its clock on by a frame now and then. */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 100))

    private fun text(activity: TimerActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Sets the time in the minute dialog, then presses start. */
    private fun startFor(activity: TimerActivity, minutes: Int, seconds: Int) {
        activity.findViewById<View>(R.id.ll_selected_time).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<NumberPicker>(R.id.np_time_select_minute).value = minutes
        dialog.findViewById<NumberPicker>(R.id.np_time_select_second).value = seconds
        // The sure button applies the picker values; start is then pressed on the screen, not in
        // the dialog.
        dialog.findViewById<View>(R.id.tv_time_select_sure).performClick()
        activity.findViewById<View>(R.id.bt_start).performClick()
    }

    @After
    fun tearDown() {
        controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        service?.destroy()
    }

    @Test
    fun threeSecondTimerFinishesAndRings() {
        val activity = open()
        val alarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        // The default alarm URI is registered with a 5000 ms duration and no prepare delay, so the
        // player the timer creates for it can be prepared and started under ShadowMediaPlayer.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, alarm), ShadowMediaPlayer.MediaInfo(5000, 0))
        var player: MediaPlayer? = null
        // Captures whichever player is created, so its playing state can be checked at the end.
        ShadowMediaPlayer.setCreateListener { p, _ -> player = p }

        startFor(activity, 0, 3)
        assertEquals("03", text(activity, R.id.tv_secounds))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_stop).visibility)
        // 1100 ms of clock time takes the display from 03 to 02.
        idle(1)
        assertEquals("02", text(activity, R.id.tv_secounds))
        // 2100 ms more brings the total to 3.2 s, just past the three seconds that were set.
        idle(2)

        // The start layout is shown again once the countdown ends.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_start).visibility)
        assertEquals("00", text(activity, R.id.tv_secounds))
        assertTrue(Config.timerState is TimerState.Finished)
        assertTrue(player!!.isPlaying)
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        assertNotNull(notifications.getNotification(Config.TIMER_NOTIF_ID))
    }

    @Test
    fun countdownGoesOnWithTheScreenClosedAndTheScreenResetsAfterIt() {
        val activity = open()
        startFor(activity, 0, 5)
        // The screen is destroyed before the countdown ends; the service alone must finish it and
        // post the notification.
        controllers[0].pause().stop().destroy()
        idle(5)
        assertTrue(Config.timerState is TimerState.Finished)
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        assertNotNull(notifications.getNotification(Config.TIMER_NOTIF_ID))

        val again = open()
        // Opening a new screen after a finished countdown puts the state back to Idle and shows a
        // zero time.
        assertTrue(Config.timerState is TimerState.Idle)
        assertEquals("00", text(again, R.id.tv_secounds))
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.bt_start).visibility)
    }

    @Test
    fun pauseHoldsTheTimeAndContinueCountsOn() {
        val activity = open()
        startFor(activity, 1, 0)
        idle(10)
        activity.findViewById<View>(R.id.bt_pause).performClick()
        idle(5)
        // 10.1 s into a one-minute countdown, 50 seconds remain; the 5.1 s spent paused does not
        // lower that.
        assertEquals("00" to "50", text(activity, R.id.tv_minute) to text(activity, R.id.tv_secounds))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bt_continue).visibility)
        activity.findViewById<View>(R.id.bt_continue).performClick()
        idle(20)
        // 20.1 s after continuing, 50 − 20 = 30 seconds remain.
        assertEquals("30", text(activity, R.id.tv_secounds))
        activity.findViewById<View>(R.id.bt_stop).performClick()
        // The wait runs past the full minute, to check that a stopped timer stays Idle and does
        // not finish.
        idle(60)
        assertTrue(Config.timerState is TimerState.Idle)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bt_start).visibility)
    }

    @Test
    fun draggingTheDialSetsWholeMinutes() {
        val activity = open()
        val dial = activity.findViewById<View>(R.id.timer)
        // The dial's centre point, used to build the touch path.
        val (x, y) = dial.width / 2f to dial.height / 2f
        fun touch(action: Int, tx: Float, ty: Float) =
            dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, tx, ty, 0))
        touch(MotionEvent.ACTION_DOWN, x, 0f)
        // From the top middle to a point y to the right of the centre at centre height is a
        // quarter turn clockwise, which the assertions expect to set 15:00, that is 900 seconds.
        touch(MotionEvent.ACTION_MOVE, x + y, y)
        touch(MotionEvent.ACTION_UP, x + y, y)
        assertEquals("15" to "00", text(activity, R.id.tv_minute) to text(activity, R.id.tv_secounds))
        assertEquals(900, Config.timerSeconds)
    }

    @Test
    fun customTimerIsSavedAsAPresetAndAPresetStarts() {
        val activity = open()
        // Opens the custom form: a name and a time of 4 minutes (240 seconds) are entered, then
        // the form's start button both saves the preset and starts it.
        activity.findViewById<View>(R.id.tv_click_zdy).performClick()
        activity.findViewById<TextView>(R.id.et_name).setText("泡茶")
        activity.findViewById<View>(R.id.ll_selected_time).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<NumberPicker>(R.id.np_time_select_minute).value = 4
        dialog.findViewById<View>(R.id.tv_time_select_sure).performClick()
        activity.findViewById<View>(R.id.bt_zdy_start).performClick()
        assertTrue(TimerLableUtils.getTimerList().any { it.label == "泡茶" && it.timerTime == 240 })
        activity.findViewById<View>(R.id.bt_stop).performClick()

        activity.findViewById<View>(R.id.tv_click_bj).performClick()
        // Lets the preset list lay out, so that view holders exist for its rows.
        shadowOf(Looper.getMainLooper()).idle()
        val presets = activity.TTTimerAdapter!!
        // Looks up a preset that the list is expected to hold already; tapping it must load 30:00
        // and start running.
        val reading = presets.data.indexOfFirst { it.label == "阅读" }
        val holder = presets.recyclerView.findViewHolderForAdapterPosition(reading)!!
        holder.itemView.performClick()
        assertEquals("30" to "00", text(activity, R.id.tv_minute) to text(activity, R.id.tv_secounds))
        assertTrue(Config.timerState is TimerState.Running)
    }

    @Test
    fun aPresetWithAnEmptyLabelIsListed() {
        // A preset with an empty label is stored before the screen opens, so the list reads it on
        // loading.
        TimerLableUtils.insertTimer(Timer(7, "", 60))
        val activity = open()
        activity.findViewById<View>(R.id.tv_click_bj).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val presets = activity.TTTimerAdapter!!
        val row = presets.recyclerView.findViewHolderForAdapterPosition(presets.data.indexOfFirst { it.id == 7 })!!
        // The row for id 7 exists, and its text is empty.
        assertEquals("", row.itemView.findViewById<TextView>(R.id.item_time_iv).text.toString())
    }
}

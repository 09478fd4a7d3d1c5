/*
 * Drives StopwatchActivity in Robolectric and reads times back off the screen. Buttons are
 * clicked, the main looper's clock is moved on, and the shown "mm:ss.SS" texts and the lap list
 * are parsed into milliseconds for the checks. JUnit makes a new test instance for each test
 * method, so each test gets a freshly set-up activity.
 */
package com.wx.alarm.ontime.ui.alarm.stopwatch

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wx.alarm.ontime.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StopwatchActivityTest {

    private val activity = Robolectric.buildActivity(StopwatchActivity::class.java).setup().get()

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        // idle() runs only tasks that are already due, so a click never moves the clock on; only
        // idle(millis) advances time.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun time() = activity.findViewById<TextView>(R.id.tv_stopwatch_time).text.toString()

    /** Milliseconds of an "mm:ss.SS" text. */
    private fun millis(text: String): Long {
        val (minutes, rest) = text.split(":")
        // For example, "01:02.50" gives 1 × 60000 + 2.5 × 1000 = 62500.
        return minutes.toLong() * 60000 + (rest.toDouble() * 1000).toLong()
    }

    /** The texts of a lap row: number, total time, lap time. */
    private fun row(position: Int): List<String> {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the !!
        // turns that into a test failure; the tests treat position 0 as the newest lap.
        val item = activity.findViewById<RecyclerView>(R.id.rcv_lap).findViewHolderForAdapterPosition(position)!!.itemView
        return listOf(R.id.item_lap_count_tv, R.id.item_lap_time_tv, R.id.item_lap_sum_time_tv)
            .map { item.findViewById<TextView>(it).text.toString() }
    }

    // Robolectric moves its clock on by a frame (15 ms) now and then, so times are checked within 100 ms.
    private fun assertAbout(expected: Long, actual: Long) = assertTrue("$actual ms", actual in expected until expected + 100)

    @Test
    fun lapIsListed() {
        click(R.id.bt_stopwatch_start)
        idle(1500)
        click(R.id.bt_stopwatch_lap)
        idle(500)
        click(R.id.bt_stopwatch_lap)

        assertEquals(2, activity.findViewById<RecyclerView>(R.id.rcv_lap).adapter!!.itemCount)
        val (second, first) = row(0) to row(1)
        assertEquals("计次2" to "计次1", second[0] to first[0])
        // The first lap starts from zero, so its total and its lap time must be the same text.
        assertEquals(first[1], first[2])
        assertAbout(1500, millis(first[1]))
        assertAbout(500, millis(second[2]))
        // This is checked exactly, not within the 100 ms window: the second lap's total must equal
        // the first total plus the second lap's own time.
        assertEquals(millis(second[1]), millis(first[1]) + millis(second[2]))
    }

    @Test
    fun pauseHoldsTheTimeResumeGoesOnAndResetClearsAll() {
        click(R.id.bt_stopwatch_start)
        idle(1000)
        click(R.id.bt_stopwatch_lap)
        click(R.id.bt_stopwatch_pause)
        val paused = time()
        assertAbout(1000, millis(paused))
        idle(5000)
        // Five idle seconds leave the text as it was, so a paused stopwatch shows no further
        // ticks.
        assertEquals(paused, time())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bt_stopwatch_resume).visibility)

        click(R.id.bt_stopwatch_resume)
        idle(250)
        // Measured from the paused reading, so the five paused seconds must not count.
        assertAbout(250, millis(time()) - millis(paused))

        click(R.id.bt_stopwatch_pause)
        click(R.id.bt_stopwatch_reset)
        assertEquals("00:00.00", time())
        // Reset also empties the lap that was recorded before the pause.
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.rcv_lap).adapter!!.itemCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bt_stopwatch_start).visibility)
    }
}

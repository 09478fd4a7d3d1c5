/*
 * Opens the main activity, switches to the tab behind ll_three, then clicks each of six tool tiles
 * in turn and checks that every click starts the activity paired with it. The main looper is idled
 * after each click so that posted work runs before the started intent is read.
 */
package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.os.Looper
import android.view.View
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.MainActivityZs
import com.wx.alarm.ontime.ui.alarm.birthday.BirthdayActivity
import com.wx.alarm.ontime.ui.alarm.commemoration.CommemorationDayActivity
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleActivity
import com.wx.alarm.ontime.ui.alarm.stopwatch.StopwatchActivity
import com.wx.alarm.ontime.ui.alarm.timer.TimerActivity
import com.wx.alarm.ontime.ui.alarm.worldtime.WorldTimeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UtilFragmentTest {

    @Test
    fun toolsTabTilesOpenTheirScreens() {
        val main = Robolectric.buildActivity(MainActivityZs::class.java).setup().get()
        main.findViewById<View>(R.id.ll_three).performClick()
        // The tab switch has to finish on the main looper before the tiles can be found in the
        // view tree.
        shadowOf(Looper.getMainLooper()).idle()
        val tiles = listOf(
            R.id.util_stopwatch to StopwatchActivity::class.java,
            R.id.util_timer to TimerActivity::class.java,
            R.id.util_world_time to WorldTimeActivity::class.java,
            R.id.util_schedule to ScheduleActivity::class.java,
            R.id.util_birthday to BirthdayActivity::class.java,
            R.id.util_commemoration_day to CommemorationDayActivity::class.java
        )
        for ((tile, screen) in tiles) {
            main.findViewById<View>(tile).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity takes intents off the shadow's queue in order, so each pass
            // reads the intent started by its own click.
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }
}

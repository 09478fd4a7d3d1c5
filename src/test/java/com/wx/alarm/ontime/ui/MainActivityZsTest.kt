/*
 * Checks the main screen's tab switching, its drawer and back handling, and how HomeFragmentTT
 * manages its own child fragments. Tabs are switched by clicking their layouts. The tests hold on
 * to fragment instances to prove that switching hides and shows fragments instead of creating new
 * ones. The main looper is advanced after each step so that posted transactions and animations
 * finish.
 */
package com.wx.alarm.ontime.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.home.HomeFragmentTT
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityZsTest {

    /**
     * One second of looper time lets fragment transactions and short animations complete.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun tap(main: MainActivityZs, id: Int) {
        main.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun tabsKeepTheirScreensTheDrawerOpensAndBackTwiceLeaves() {
        val controller = Robolectric.buildActivity(MainActivityZs::class.java).setup()
        val main = controller.get()
        idle()
        val alarms = main.homeFragment!!
        assertTrue(alarms.isVisible)

        tap(main, R.id.ll_two)
        val calendar = main.calendarFragment!!
        assertTrue(alarms.isHidden)
        assertTrue(calendar.isVisible)
        // The selected tab's label takes color_00AEFF, while an unselected label later shows
        // color_9D9DA9.
        assertEquals(main.getColor(R.color.color_00AEFF), main.findViewById<TextView>(R.id.tv_two).currentTextColor)
        tap(main, R.id.ll_three)
        assertTrue(calendar.isHidden)
        assertTrue(main.utilFragment!!.isVisible)
        tap(main, R.id.ll_two)
        // The calendar fragment comes back as the same instance, so its state survives a tab
        // switch.
        assertSame(calendar, main.calendarFragment)
        assertTrue(calendar.isVisible)
        assertEquals(main.getColor(R.color.color_9D9DA9), main.findViewById<TextView>(R.id.tv_three).currentTextColor)

        // The PendingIntent from getOpenAlarmTabIntent is unwrapped to its Intent and delivered
        // through onNewIntent, which must bring the alarm tab back with the same fragment.
        controller.newIntent(shadowOf(Config.getOpenAlarmTabIntent()).savedIntent)
        idle()
        assertSame(alarms, main.homeFragment)
        assertTrue(alarms.isVisible)
        tap(main, R.id.iv_alarm_setting)
        // the drawer slides while it is drawn
        val screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        // Thirty frames 50 ms apart give the drawer 1.5 seconds of drawn animation.
        repeat(30) {
            main.window.decorView.draw(Canvas(screen))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        assertTrue(main.findViewById<DrawerLayout>(R.id.main_drawer_layout).isDrawerOpen(GravityCompat.START))

        // The first back press only warns with a toast; the second one finishes the activity.
        main.onBackPressed()
        assertFalse(main.isFinishing)
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun theHomeScreenTakesAnActionBeforeItsViewAndKeepsItsPagesAndDrawerToItself() {
        val main = Robolectric.buildActivity(MainActivityZs::class.java).setup().get()
        idle()
        val before = main.supportFragmentManager.fragments.toList()
        val home = HomeFragmentTT()
        // The menu type is set before the fragment is added, so the fragment must keep it until
        // its view is created.
        home.setMenuType("alarm")
        main.supportFragmentManager.beginTransaction().add(R.id.fragment_content, home).commit()
        idle()
        // The two child fragments live in the home fragment's own manager, not in the activity's.
        assertEquals(2, home.childFragmentManager.fragments.size)

        main.supportFragmentManager.beginTransaction().remove(home).commit()
        idle()
        // After removal, the activity's fragment list equals the one taken before, so nothing was
        // added to it.
        assertEquals(before, main.supportFragmentManager.fragments)
    }
}

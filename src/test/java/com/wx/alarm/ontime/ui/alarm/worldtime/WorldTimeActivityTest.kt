/*
 * Robolectric tests of the world-clock screen: adding a city through the picker screen, the first
 * row following the device zone, and opening and deleting a city in the edit screen. Rows are
 * reached through row(), which scrolls and idles so the RecyclerView binds the position, and
 * texts() reads the name and time of a bound row. Each time check reads the expected HH:mm just
 * before and again after the screen is read, and accepts either value, because a minute may turn
 * in between. One test changes the default TimeZone, so every test restores it afterwards.
 */
package com.wx.alarm.ontime.ui.alarm.worldtime

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.adapter.TTTimeZonesAdapter
import com.wx.alarm.ontime.ui.alarm.util.ZonesTimeUtils
import com.wx.alarm.ontime.ui.alarm.worldtime.model.CityItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class WorldTimeActivityTest {

    /**
     * JUnit builds a new instance for each test, so this holds the zone from before that test's
     * changes; restoreZone puts it back so Asia/Shanghai does not leak into later tests.
     */
    private val defaultZone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(defaultZone)

    /**
     * Runs every task now queued on the main looper, such as posted layout passes and adapter
     * updates.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The time now in a zone, read before and after the screen is read (a minute may turn). */
    private fun nowIn(zone: String) =
        LocalTime.now(ZoneId.of(zone)).format(DateTimeFormatter.ofPattern("HH:mm"))

    /**
     * Without the scroll and idle, a row that was never laid out has no view holder,
     * findViewHolderForAdapterPosition returns null and the !! throws.
     */
    private fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Returns the name first and the time second; callers index 0 and 1 in that order.
     */
    private fun texts(item: View) =
        listOf(R.id.item_tv, R.id.item_time_tv).map { item.findViewById<TextView>(it).text.toString() }

    @Test
    fun addedCityShowsItsTime() {
        val world = Robolectric.buildActivity(WorldTimeActivity::class.java).setup()
        world.get().findViewById<View>(R.id.bt_add_city).performClick()
        // The world screen starts the picker for a result; its intent is reused below so the
        // picker gets the same extras.
        val request = shadowOf(world.get()).nextStartedActivityForResult
        // Pausing here lets the later resume drive the world screen as it would run on return from
        // the picker.
        world.pause()
        val add = Robolectric.buildActivity(AddCityClockActivityTT::class.java, request.intent).setup().get()
        val cities = add.findViewById<RecyclerView>(R.id.rcv_city)
        // Looked up by nickname rather than a fixed index, so the test does not depend on the list
        // order; an absent name gives -1 and row() then fails.
        val tokyo = (cities.adapter as TTTimeZonesAdapter).data.indexOfFirst { it.nickName == "东京" }
        row(cities, tokyo).performClick()
        assertTrue(add.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)

        // Hands the world screen RESULT_OK with no data, as it would get once the picker finishes.
        shadowOf(world.get()).receiveResult(request.intent, Activity.RESULT_OK, null)
        val before = nowIn("Asia/Tokyo")
        world.resume()
        idle()
        // Position 1, because position 0 is the current-time row, as the next test asserts.
        val shown = texts(row(world.get().findViewById(R.id.rcv_zone_time), 1))
        assertEquals("东京", shown[0])
        assertTrue(shown[1] == before || shown[1] == nowIn("Asia/Tokyo"))
    }

    @Test
    fun currentTimeRowFollowsTheDeviceZone() {
        // Set before the screen is built, so the current-time row is laid out in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        val world = Robolectric.buildActivity(WorldTimeActivity::class.java).setup().get()
        val before = nowIn("Asia/Shanghai")
        idle()
        val shown = texts(row(world.findViewById(R.id.rcv_zone_time), 0))
        assertEquals("当前时间", shown[0])
        assertTrue(shown[1] == before || shown[1] == nowIn("Asia/Shanghai"))
    }

    @Test
    fun cityIsViewedAndDeleted() {
        // Stored before the screen is built, so it appears as row 1, after the current-time row.
        ZonesTimeUtils.insertCity(CityItem(9, "America/New_York", "纽约", "niuyue"))
        val world = Robolectric.buildActivity(WorldTimeActivity::class.java).setup().get()
        val list = world.findViewById<RecyclerView>(R.id.rcv_zone_time)

        // The current-time row opens the edit screen too, but with its delete row hidden.
        row(list, 0).performClick()
        val current = Robolectric.buildActivity(EditWorldTimeActivityTT::class.java,
            shadowOf(world).nextStartedActivityForResult.intent).setup().get()
        assertEquals(View.GONE, current.findViewById<View>(R.id.ll_delete_city).visibility)

        row(list, 1).performClick()
        val before = nowIn("America/New_York")
        val edit = Robolectric.buildActivity(EditWorldTimeActivityTT::class.java,
            shadowOf(world).nextStartedActivityForResult.intent).setup().get()
        assertEquals("纽约", edit.findViewById<TextView>(R.id.tv_name).text.toString())
        // Hour and minute sit in separate views; joining them with a colon matches the HH:mm
        // pattern of nowIn.
        val shown = edit.findViewById<TextView>(R.id.tv_hour).text.toString() + ":" +
            edit.findViewById<TextView>(R.id.tv_minute).text
        assertTrue(shown == before || shown == nowIn("America/New_York"))

        // Deleting asks for confirmation in a dialog; only the confirm button removes the city and
        // sets RESULT_OK.
        edit.findViewById<View>(R.id.bt_delete_city).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.delete_reminder_sure).performClick()
        assertTrue(ZonesTimeUtils.getCityList().isEmpty())
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
    }
}

/*
 * Robolectric tests for the birthday and commemoration-day lists and the add form they share. Each
 * test drives the screens through ScheduleTestKit taps, typing and dialogs. It then checks both
 * the rows shown and what BirthdayUtils, CommemorationDayUtils and Config hold. Some tests seed
 * records directly through the utils and set Config's id counter to the highest seeded id, so that
 * an edit can be checked to keep both its id and the counter. After a save, the list activity is
 * paused and resumed before its rows are read. ScheduleTestKit.grantStorage runs before each test
 * and finishAll runs after it.
 */
package com.wx.alarm.ontime.ui.alarm.birthday

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.alarm.add.AddActivity
import com.wx.alarm.ontime.ui.alarm.birthday.bean.Birthday
import com.wx.alarm.ontime.ui.alarm.commemoration.CommemorationDayActivity
import com.wx.alarm.ontime.ui.alarm.commemoration.bean.CommemorationDay
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleTestKit
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleTestKit.dialog
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleTestKit.launch
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleTestKit.next
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleTestKit.tap
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleTestKit.text
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleTestKit.type
import com.wx.alarm.ontime.ui.alarm.util.BirthdayUtils
import com.wx.alarm.ontime.ui.alarm.util.CommemorationDayUtils
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.util.TTDateUtils
import com.wx.alarm.ontime.weiget.GregorianLunarCalendarDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class BirthdayJobsTest {
    @Before
    fun setUp() = ScheduleTestKit.grantStorage()

    @After
    fun tearDown() = ScheduleTestKit.finishAll()

    /**
     * Collects the item view for every adapter position. findViewHolderForAdapterPosition gives
     * null for a position that is not laid out, so the !! throws unless every row is bound.
     */
    private fun rows(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }

    /**
     * Reads nick_name from each row in adapter order, which is how the sort order is checked.
     */
    private fun names(list: RecyclerView) = rows(list).map { it.findViewById<TextView>(R.id.nick_name).text.toString() }

    /**
     * Taps an item in the most recent popup window, which is the menu opened by the title-bar tap
     * just before.
     */
    private fun menu(id: Int) = tap(shadowOf(ScheduleTestKit.app).latestPopupWindow.contentView.findViewById<View>(id))

    @Test
    fun addedLunarBirthdayIsListedWithItsReminderDay() {
        val screen = launch(BirthdayActivity::class.java)
        tap(screen.get(), R.id.ll_birthday_empty)
        val form = next(screen.get(), AddActivity::class.java)
        type(form, R.id.add_birthday_input_name, "小明")
        tap(form, R.id.add_birthday_choose_date)
        // The gregorian date is set on the picker before the lunar switch is toggled, and the form
        // label still reads the gregorian date afterwards.
        dialog().findViewById<GregorianLunarCalendarDialog>(R.id.birthdaySettingYearMonthDay)
            .setGregorianDate(Calendar.getInstance().apply { set(1990, Calendar.MARCH, 7) })
        tap(dialog(), R.id.birthdaySettingLunarCalendarSwitch)
        tap(dialog(), R.id.dialogConfirm)
        assertEquals("公历：1990年3月7日", text(form, R.id.add_birthday_gregorian_calendar))
        tap(form, R.id.add_birthday_check2)
        tap(form, R.id.tv_right_title)

        // Cycling the list activity from pause through resume, then idling, runs its lifecycle
        // again after the form closed, so the new record can be looked for in its rows.
        screen.pause().stop().restart().start().resume()
        ScheduleTestKit.idle()
        val saved = BirthdayUtils.getBirthdayList().single()
        // The test expects id 1 as the first id handed out, month 3 stored one-based as the label
        // showed it, and tapping check2 to store days as [1].
        assertEquals(listOf(1, 1990, 3, 7, true, listOf(1)), listOf(saved.id, saved.mYear, saved.mMonth, saved.mDay, saved.isLunar, saved.days))
        assertEquals(listOf("小明"), names(screen.get().findViewById(R.id.rcv_birthday_list)))
    }

    @Test
    fun birthdaysAreSortedEditedAndDeletedOneOrMany() {
        // Seeds ids 1 to 3 with years 1990 to 1992, all on May 1 with days [0]. The counter is
        // then set to 3 to match the highest id.
        listOf("张三", "王五", "李四").forEachIndexed { i, name ->
            BirthdayUtils.insertBirthday(Birthday(i + 1, name, 1990 + i, 5, 1, arrayListOf(0), false, false, false))
        }
        Config.birthdayId = 3
        val screen = launch(BirthdayActivity::class.java)
        val list = screen.get()
        val recycler = list.findViewById<RecyclerView>(R.id.rcv_birthday_list)
        tap(list, R.id.tv_birthday_right_title)
        menu(R.id.ll_birthday_pop_group_sort_name)
        // The name sort must give 李四, 王五, 张三, the reverse of insertion order.
        assertEquals(listOf("李四", "王五", "张三"), names(recycler))

        // After the sort, row 2 is 张三 (id 1). Renaming it must keep id 1 and leave
        // Config.birthdayId at 3.
        tap(rows(recycler)[2].findViewById<View>(R.id.ll_birthday))
        val form = next(list, AddActivity::class.java)
        type(form, R.id.add_birthday_input_name, "张三丰")
        tap(form, R.id.tv_right_title)
        assertEquals(listOf(1 to "张三丰", 2 to "王五", 3 to "李四"), BirthdayUtils.getBirthdayList().map { it.id to it.nickName })
        assertEquals(3, Config.birthdayId)

        // An alarm is armed for id 3 first, so that deleting that record (row 0 after the name
        // sort) can be checked to leave no scheduled alarm.
        Config.setupBirthdayClock(BirthdayUtils.getBirthdayWithId(3)!!, 0, 60)
        tap(rows(recycler)[0].findViewById<View>(R.id.birthday_list_delete))
        tap(dialog(), R.id.delete_sure)
        assertEquals(listOf(1, 2), BirthdayUtils.getBirthdayList().map { it.id })
        assertTrue(ScheduleTestKit.alarms.scheduledAlarms.isEmpty())

        tap(list, R.id.tv_birthday_right_title)
        menu(R.id.ll_birthday_pop_group_del)
        // In delete mode, touching birthday_list_check and confirming must remove both remaining
        // records and bring back the empty view.
        ScheduleTestKit.touch(list.findViewById(R.id.birthday_list_check))
        tap(list, R.id.birthday_list_delete_now)
        tap(dialog(), R.id.delete_sure)
        assertTrue(BirthdayUtils.getBirthdayList().isEmpty())
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.ll_birthday_empty).visibility)

        // deleting the last rows ends delete mode: a birthday added next opens on a tap
        tap(list, R.id.ll_birthday_empty)
        next(list, AddActivity::class.java).apply { type(this, R.id.add_birthday_input_name, "赵六"); tap(this, R.id.tv_right_title) }
        screen.pause().stop().restart().start().resume()
        ScheduleTestKit.idle()
        tap(rows(recycler).single().findViewById<View>(R.id.ll_birthday))
        next(list, AddActivity::class.java)
    }

    @Test
    fun manyBirthdaysOnAFewDatesSortByDate() {
        // Places 32 birthdays on three dates, 10, 20 or 30 days ahead (i % 3 + 1 gives 1, 2 or 3;
        // for example, i = 4 gives 20 days). Many rows therefore share a date.
        for (i in 0 until 32) {
            val date = Calendar.getInstance().apply { add(Calendar.DATE, 10 * (i % 3 + 1)) }
            BirthdayUtils.insertBirthday(Birthday(i + 1, "友$i", 1990, date[Calendar.MONTH] + 1, date[Calendar.DAY_OF_MONTH], arrayListOf(0), false, false, false))
        }
        val list = launch(BirthdayActivity::class.java).get()
        tap(list, R.id.tv_birthday_right_title)
        menu(R.id.ll_birthday_pop_group_sort)
        // Applies TTDateUtils.getBirthDay to each listed record's month and day with a fixed year.
        // The values must already be in ascending order with all 32 present.
        val days = list.birthdays.map { TTDateUtils.getBirthDay("1990-${it.mMonth}-${it.mDay}") }
        assertEquals(32, days.size)
        assertEquals(days.sorted(), days)
    }

    @Test
    fun birthdayWithAStoragePermissionDeniedIsSavedOnlyFromTheDialog() {
        // Denying read permission makes the save ask for it. The denial is then delivered by
        // calling onRequestPermissionsResult directly with the request the shadow recorded.
        shadowOf(ScheduleTestKit.app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val list = launch(BirthdayActivity::class.java).get()
        tap(list, R.id.ll_birthday_empty)
        val form = next(list, AddActivity::class.java)
        type(form, R.id.add_birthday_input_name, "小红")
        tap(form, R.id.tv_right_title)
        val asked = shadowOf(form).lastRequestedPermission
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        ScheduleTestKit.idle()
        // Right after the denial, nothing is stored and the form stays open. Only tapping
        // cancel_reminder_cancel on the dialog that follows stores 小红 and finishes the form.
        assertTrue(BirthdayUtils.getBirthdayList().isEmpty())
        assertFalse(form.isFinishing)
        tap(dialog(), R.id.cancel_reminder_cancel)
        assertEquals(listOf("小红"), BirthdayUtils.getBirthdayList().map { it.nickName })
        assertTrue(form.isFinishing)
    }

    @Test
    fun addedCommemorationDayCountsItsDaysAndIsDeletedFromItsRow() {
        val screen = launch(CommemorationDayActivity::class.java)
        tap(screen.get(), R.id.ll_commemoration_day_empty)
        val form = next(screen.get(), AddActivity::class.java)
        type(form, R.id.add_commemoration_day_input_nickname, "相识")
        tap(form, R.id.add_commemoration_day_choose_date)
        dialog().findViewById<GregorianLunarCalendarDialog>(R.id.commemoration_day_year_month_day)
            .setDate(Calendar.getInstance().apply { add(Calendar.DATE, -40) })
        tap(dialog(), R.id.commemoration_day_sure)
        assertEquals("已经有40天", text(form, R.id.add_commemoration_day_already))
        tap(form, R.id.tv_right_title)

        screen.pause().stop().restart().start().resume()
        ScheduleTestKit.idle()
        // single() asserts that exactly one row is shown after the reload.
        val row = rows(screen.get().findViewById(R.id.rcv_commemoration_day_list)).single()
        assertEquals("相识", row.findViewById<TextView>(R.id.tv_message_title).text)
        tap(row.findViewById<View>(R.id.bt_item_delete))
        tap(dialog(), R.id.delete_sure)
        assertTrue(CommemorationDayUtils.getCommemorationDayList().isEmpty())
    }

    @Test
    fun editedCommemorationDayKeepsTheCounterAndDeletingAllEndsDeleteMode() {
        listOf("相识", "结婚").forEachIndexed { i, name ->
            CommemorationDayUtils.insertCommemorationDay(CommemorationDay(i + 1, name, 2010, 5, 1, arrayListOf(0), false, false, false))
        }
        Config.commemorationDayId = 2
        val screen = launch(CommemorationDayActivity::class.java)
        val list = screen.get()
        val recycler = list.findViewById<RecyclerView>(R.id.rcv_commemoration_day_list)
        tap(rows(recycler)[0].findViewById<View>(R.id.main_layout))
        tap(next(list, AddActivity::class.java), R.id.tv_right_title)
        assertEquals(2, Config.commemorationDayId)

        tap(list, R.id.tv_commemoration_day_right_title)
        menu(R.id.tv_commemoration_day_popWindow_delete)
        // Touching the list check in delete mode and confirming removes both days, leaving the
        // empty view to be tapped next.
        ScheduleTestKit.touch(list.findViewById(R.id.commemoration_day_list_check))
        tap(list, R.id.commemoration_day_list_delete_now)
        tap(dialog(), R.id.delete_sure)
        tap(list, R.id.ll_commemoration_day_empty)
        next(list, AddActivity::class.java).apply { type(this, R.id.add_commemoration_day_input_nickname, "毕业"); tap(this, R.id.tv_right_title) }
        screen.pause().stop().restart().start().resume()
        ScheduleTestKit.idle()
        tap(rows(recycler).single().findViewById<View>(R.id.main_layout))
        next(list, AddActivity::class.java)
    }
}

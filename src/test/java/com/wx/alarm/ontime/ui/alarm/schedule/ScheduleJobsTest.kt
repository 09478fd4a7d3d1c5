/*
 * Robolectric tests of the schedule list, its add form and details screen, and the repeat,
 * reminder, category and remarks screens that the form opens. saved seeds records straight into
 * ScheduleUtils, row finds a schedule's view in the nested list of the first day, and newForm
 * opens the form from the list and types the content. Each test drives taps and dialogs through
 * ScheduleTestKit. It then checks the stored records, Config.scheduleId and the alarms the alarm
 * manager shadow holds.
 */
package com.wx.alarm.ontime.ui.alarm.schedule

import android.app.AlarmManager
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.bean.RemindSettingBean
import com.wx.alarm.ontime.ui.alarm.add.AddActivity
import com.wx.alarm.ontime.ui.alarm.add.CategorySettingActivity
import com.wx.alarm.ontime.ui.alarm.add.RemarksSettingActivity
import com.wx.alarm.ontime.ui.alarm.add.ReminderSettingActivity
import com.wx.alarm.ontime.ui.alarm.add.RepeatSettingActivity
import com.wx.alarm.ontime.ui.alarm.add.ScheduleDetailsActivity
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleTestKit.dialog
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleTestKit.launch
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleTestKit.next
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleTestKit.settle
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleTestKit.tap
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleTestKit.text
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleTestKit.texts
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleTestKit.touch
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleTestKit.type
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.alarm.util.ScheduleUtils
import com.wx.alarm.ontime.util.DateUtils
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
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class ScheduleJobsTest {
    @Before
    fun setUp() = ScheduleTestKit.grantStorage()

    @After
    fun tearDown() = ScheduleTestKit.finishAll()

    /**
     * Starts from Config.createNewSchedule's defaults, sets id, content and repeatSetting, and
     * formats date from the begin fields as year年month月day日. It adds one reminder,
     * RemindSettingBean(2, 0), then inserts the record and returns it for further changes.
     */
    private fun saved(id: Int, content: String, repeat: Int = 0) = Config.createNewSchedule().apply {
        this.id = id
        this.content = content
        repeatSetting = repeat
        date = "${beginYear}年${beginMonth}月${beginDay}日"
        remindList = arrayListOf(RemindSettingBean(2, 0))
        ScheduleUtils.insertSchedule(this)
    }

    /** The row of the list that shows the content. */
    private fun row(list: ScheduleActivity, content: String): View {
        val days = list.findViewById<RecyclerView>(R.id.rcv_schedule_list)
        // Only outer position 0 is searched, so the schedule must fall on the first day shown. The
        // inner rows are matched by any text that contains content, and first throws if none does.
        val rows = days.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.recyclerview)
        return (0 until rows.childCount).map { rows.getChildAt(it) }.first { content in texts(it) }
    }

    private fun newForm(list: ScheduleActivity, content: String) =
        next(list.apply { tap(this, R.id.ll_schedule_empty) }, AddActivity::class.java).also { type(it, R.id.add_schedule_edit, content) }

    @Test
    fun addedScheduleIsListedAndRemindsTenMinutesBeforeItBegins() {
        val list = launch(ScheduleActivity::class.java)
        val form = newForm(list.get(), "开会")
        // The list is paused and stopped while the form is in front. It is restarted after the
        // save, as when returning from another screen.
        list.pause().stop()
        val begin = Calendar.getInstance()
        begin.add(Calendar.HOUR_OF_DAY, 2)
        // Seconds and milliseconds are zeroed because the pickers set only the date, hour and
        // minute.
        begin.set(Calendar.SECOND, 0)
        begin.set(Calendar.MILLISECOND, 0)
        tap(form, R.id.add_schedule_begin_time_date)
        dialog().findViewById<DatePicker>(R.id.begin_end_date_picker)
            .updateDate(begin[Calendar.YEAR], begin[Calendar.MONTH], begin[Calendar.DAY_OF_MONTH])
        dialog().findViewById<TimePicker>(R.id.begin_end_time_picker).currentHour = begin[Calendar.HOUR_OF_DAY]
        dialog().findViewById<TimePicker>(R.id.begin_end_time_picker).currentMinute = begin[Calendar.MINUTE]
        tap(dialog(), R.id.begin_end_sure)
        // Reminder state4 is touched, then state2. The form label that follows, 10分钟前提醒, is what
        // the test expects state2 to leave.
        settle(form, R.id.add_schedule_remind, ReminderSettingActivity::class.java) {
            touch(it.findViewById(R.id.reminder_setting_state4))
            touch(it.findViewById(R.id.reminder_setting_state2))
        }
        assertEquals("10分钟前提醒", text(form, R.id.add_schedule_remind_title))
        tap(form, R.id.tv_right_title)

        assertTrue(form.isFinishing)
        list.restart().start().resume()
        ScheduleTestKit.idle()
        row(list.get(), "开会")
        val armed = ScheduleTestKit.alarms.scheduledAlarms.single()
        // The single armed alarm must fire within one second of 600 000 ms before the begin time.
        // For example, a begin of 14:00 gives 13:50.
        assertTrue(abs(armed.triggerAtTime - (begin.timeInMillis - 10 * 60_000)) < 1000)
    }

    @Test
    fun editedScheduleKeepsItsIdAndANewOneTakesTheNext() {
        // After saved inserts the record, its end is set to 14:00 on the begin day and it is
        // inserted again with id 1. The details screen must then end its time with " 14:00结束".
        saved(1, "晨跑").apply { endYear = beginYear; endMonth = beginMonth; enDay = beginDay; endHour = 14; ScheduleUtils.insertSchedule(this) }
        saved(2, "读书")
        Config.scheduleId = 2
        val list = launch(ScheduleActivity::class.java).get()
        tap(row(list, "晨跑"))
        val details = next(list, ScheduleDetailsActivity::class.java)
        assertEquals("晨跑", text(details, R.id.schedule_details_name))
        assertTrue(text(details, R.id.schedule_details_time).endsWith(" 14:00结束"))
        tap(details, R.id.schedule_details_tv_right_title)
        // a turned screen is built again on the schedule being edited
        val form = launch(AddActivity::class.java, shadowOf(details).nextStartedActivity).recreate().get()
        assertEquals("晨跑", text(form, R.id.add_schedule_edit))
        type(form, R.id.add_schedule_edit, "夜跑")
        tap(form, R.id.tv_right_title)
        tap(newForm(list, "写信"), R.id.tv_right_title)

        // The edit kept id 1, and the new schedule took 3, the id after Config.scheduleId 2.
        assertEquals(listOf(1 to "夜跑", 2 to "读书", 3 to "写信"), ScheduleUtils.getScheduleList().map { it.id to it.content })
    }

    @Test
    fun repeatingScheduleAsksBeforeItsRemindersGoOffAndIsDeletedOnlyWithTheTick() {
        saved(1, "晨跑", repeat = 1)
        val list = launch(ScheduleActivity::class.java).get()
        tap(row(list, "晨跑"))
        val details = next(list, ScheduleDetailsActivity::class.java)
        assertEquals("每天", text(details, R.id.schedule_details_repeat_tip))
        val clocks = shadowOf(details.applicationContext.getSystemService(AlarmManager::class.java))
        // An alarm is armed before each switch tap, so the test can see that the step leaves no
        // scheduled alarm.
        Config.setupScheduleClock(ScheduleUtils.getScheduleWithId(1)!!, 3600)
        tap(details, R.id.schedule_details_tip_switch)
        // For a repeating schedule, turning the tip switch on goes through a confirm dialog.
        // Afterwards the switch is selected and iSign is stored true.
        tap(dialog(), R.id.schedule_repeat_sure)
        assertTrue(details.findViewById<View>(R.id.schedule_details_tip_switch).isSelected)
        assertTrue(ScheduleUtils.getScheduleWithId(1)!!.iSign)
        assertTrue(clocks.scheduledAlarms.isEmpty())

        Config.setupScheduleClock(ScheduleUtils.getScheduleWithId(1)!!, 3600)
        tap(details, R.id.schedule_details_delete)
        val confirm = dialog()
        // Delete submit stays disabled until the dialog's own tip switch is tapped. Submitting
        // then removes the record and its alarm and finishes the details screen.
        assertFalse(confirm.findViewById<View>(R.id.schedule_delete_submit).isEnabled)
        tap(confirm, R.id.schedule_delete_tip_switch)
        tap(confirm, R.id.schedule_delete_submit)
        assertTrue(ScheduleUtils.getScheduleList().isEmpty())
        assertTrue(clocks.scheduledAlarms.isEmpty())
        assertTrue(details.isFinishing)
    }

    @Test
    fun settingScreensHandTheirChoiceBackToTheForm() {
        val form = newForm(launch(ScheduleActivity::class.java).get(), "健身")
        // radio_three is stored as repeatSetting 2 and shown as 每 plus today's weekday, which
        // DateUtils.getWeek takes with a one-based month.
        settle(form, R.id.add_schedule_repeat, RepeatSettingActivity::class.java) { tap(it, R.id.schedule_repeat_radio_three) }
        val today = Calendar.getInstance()
        val weekday = DateUtils.getWeek(today[Calendar.YEAR], today[Calendar.MONTH] + 1, today[Calendar.DAY_OF_MONTH])
        assertEquals("每$weekday", text(form, R.id.add_schedule_repeat))

        settle(form, R.id.add_schedule_remind, ReminderSettingActivity::class.java) {
            tap(it, R.id.reminder_setting_state9)
            // A custom reminder of 2 with the hour unit chosen is shown as 2小时前提醒 and must be
            // stored as RemindSettingBean(9, 2, 2).
            dialog().findViewById<NumberPicker>(R.id.custom_date_number).value = 2
            tap(dialog(), R.id.custom_date_hour)
            tap(dialog(), R.id.custom_date_sure)
            touch(it.findViewById(R.id.reminder_setting_state2))
        }
        assertEquals("2小时前提醒", text(form, R.id.add_schedule_remind_title))

        settle(form, R.id.add_schedule_type, CategorySettingActivity::class.java) {
            val grid = it.findViewById<RecyclerView>(R.id.category_setting_recycler)
            // Position 0 opens the custom-category dialog. The new 运动 is then picked at position
            // 6, which must be stored as categoryId 6.
            tap(grid.findViewHolderForAdapterPosition(0)!!.itemView)
            dialog().findViewById<EditText>(R.id.custom_category_input_nickname).setText("运动")
            tap(dialog(), R.id.custom_category_sure)
            tap(grid.findViewHolderForAdapterPosition(6)!!.itemView)
        }
        assertEquals("运动", text(form, R.id.add_schedule_type))

        // The remarks screen is saved through its own remarks_setting_right_title, which is passed
        // to settle.
        settle(form, R.id.add_schedule_remarks, RemarksSettingActivity::class.java, R.id.remarks_setting_right_title) {
            type(it, R.id.remarks_setting_edit_remarks, "带水")
        }
        assertEquals("带水", text(form, R.id.add_schedule_remarks))

        // a category renamed on its screen is renamed on the form
        settle(form, R.id.add_schedule_type, CategorySettingActivity::class.java, save = 0) {
            // A long click on position 6 opens the same nickname dialog used for creating, this
            // time for renaming. Here settle is given save = 0.
            it.findViewById<RecyclerView>(R.id.category_setting_recycler).findViewHolderForAdapterPosition(6)!!.itemView.performLongClick()
            dialog().findViewById<EditText>(R.id.custom_category_input_nickname).setText("跑步")
            tap(dialog(), R.id.custom_category_sure)
        }
        assertEquals("跑步", text(form, R.id.add_schedule_type))

        tap(form, R.id.tv_right_title)
        val stored = ScheduleUtils.getScheduleList().single()
        assertEquals(listOf(RemindSettingBean(9, 2, 2)), stored.remindList)
        assertEquals(listOf(2, 6, "带水"), listOf(stored.repeatSetting, stored.categoryId, stored.remarksString))
        // days must be above zero once the form is saved with these choices.
        assertTrue(stored.days > 0)
    }

    @Test
    fun tabsSwitchTheFormAndLeavingItUnsavedAsksFirst() {
        val form = newForm(launch(ScheduleActivity::class.java).get(), "")
        // Tapping add_birthday turns the form into the birthday form: the title becomes 创建生日, the
        // name field shows and the schedule field hides.
        tap(form, R.id.add_birthday)
        assertEquals("创建生日", text(form, R.id.tv_title))
        assertTrue(form.findViewById<View>(R.id.add_birthday_input_name).isShown)
        assertFalse(form.findViewById<View>(R.id.add_schedule_edit).isShown)
        // Back on an unsaved form opens a confirm dialog instead of finishing. Only sign_out_sure
        // finishes the form.
        form.onBackPressed()
        assertFalse(form.isFinishing)
        tap(dialog(), R.id.sign_out_sure)
        assertTrue(form.isFinishing)
    }
}

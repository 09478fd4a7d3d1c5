/*
 * Runs the alarm-clock features end to end under Robolectric. This covers the alarm list in
 * MainActivityZs, the add and edit screens, permission and tip dialogs, arming through
 * AlarmManager, and ringing through AlarmReceiver and ReminderActivityTT. started reads the intent
 * a screen sent and builds the target activity, and dialogs are found as the latest dialog shown.
 * Results are checked in three places: the alarms stored by AlarmClockUtils, the shadow
 * AlarmManager's armed alarms, and the texts on screen. Most actions call idle afterwards; later
 * and idleFor move time forward on purpose.
 */
package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.shawnlin.numberpicker.NumberPicker
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.dialog.AddEditAlarmTipDialog
import com.wx.alarm.ontime.dialog.BeginSelectDateDialog
import com.wx.alarm.ontime.dialog.TTCancelReminderDialog
import com.wx.alarm.ontime.dialog.TTDeleteReminderDialog
import com.wx.alarm.ontime.dialog.TTEditAlarmNameDialog
import com.wx.alarm.ontime.dialog.TTNeedPermissionDialog
import com.wx.alarm.ontime.dialog.TTTimeSelectHourDialog
import com.wx.alarm.ontime.receiver.AlarmReceiver
import com.wx.alarm.ontime.ui.MainActivityZs
import com.wx.alarm.ontime.ui.alarm.birthday.bean.Birthday
import com.wx.alarm.ontime.ui.alarm.alarmclock.bean.Alarm
import com.wx.alarm.ontime.ui.alarm.alarmclock.interfaces.EditAlarmInterface
import com.wx.alarm.ontime.ui.alarm.util.AlarmClockUtils
import com.wx.alarm.ontime.ui.alarm.util.BirthdayUtils
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.alarm.util.RingUtil
import com.wx.alarm.ontime.ui.mine.HelpNotesActivity
import com.wx.alarm.ontime.ui.mine.ProtectActivityTT
import com.wx.alarm.ontime.util.TTMmkvUtil
import com.wx.alarm.ontime.util.TTSPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AlarmJobsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * Runs what is due now on the main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the one-second guard of TTRxUtils.doubleClick pass again. */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun main(): ActivityController<MainActivityZs> =
        Robolectric.buildActivity(MainActivityZs::class.java).setup().also { idle() }

    /**
     * Each click is followed by idle, so any dialog or screen it posts is in place before the next
     * step.
     */
    private fun click(root: Activity, id: Int) = root.findViewById<View>(id).performClick().also { idle() }

    private fun click(dialog: Dialog, id: Int) = dialog.findViewById<View>(id).performClick().also { idle() }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    private fun text(root: Activity, id: Int) = text(root.window.decorView, id)

    /**
     * Takes the most recent dialog; a ClassCastException means a different dialog was shown last.
     */
    private inline fun <reified T : Dialog> dialog(): T = ShadowDialog.getLatestDialog() as T

    /** Builds the screen that [from] started last, the way Android would. */
    private inline fun <reified T : Activity> started(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        // Fails unless the screen started last is of type T, then builds T from that intent.
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get().also { idle() }
    }

    private fun RecyclerView.row(position: Int): View {
        // The list is laid out by hand at 480 by 2000 px so that the RecyclerView binds its
        // visible rows. A row that does not fit has no holder, and !! fails.
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 2000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun row(main: Activity, position: Int) = main.findViewById<RecyclerView>(R.id.rcv_alarm_list).row(position)

    /**
     * A test alarm that is enabled, rings SOUND and does not vibrate. days is a bit mask such as
     * Config.EVERYDAY_BIT; type 1 is a normal alarm and type 2 an interval one.
     */
    private fun alarm(id: Int, time: Int, days: Int, type: Int = 1, label: String = "闹钟$id") =
        Alarm(id, time, days, true, "默认铃声", SOUND, label, 80, 5, false, type, 0, 0, 0, 0)

    private fun saved(id: Int) = AlarmClockUtils.getAlarmList().single { it.id == id }

    /**
     * Counts the alarms armed in the shadow AlarmManager.
     */
    private fun armed() = shadowOf(alarmManager).scheduledAlarms.size

    /**
     * Minutes from now until the given time of day, from 1 to 1440. With now at 599, time 600
     * gives (1 + 1439) % 1440 + 1 = 1; a time equal to now gives 1440, a whole day.
     */
    private fun minutesUntil(time: Int): Int = (time - Config.getCurrentDayMinutes() + 1439) % 1440 + 1

    /** Answers the storage request the screen made, as the user would in the system dialog. */
    private fun answer(screen: Activity, grant: Boolean) {
        // Answers the screen's last permission request with the same result for every permission
        // it asked for.
        val request = shadowOf(screen).lastRequestedPermission
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
        idle()
    }

    /**
     * Sets both wheels' values directly and confirms, as a user spinning them would.
     */
    private fun pickTime(hour: Int, minute: Int) = dialog<TTTimeSelectHourDialog>().apply {
        findViewById<NumberPicker>(R.id.time_select_hour_picker).value = hour
        findViewById<NumberPicker>(R.id.time_select_minute_picker).value = minute
        click(this, R.id.time_select_sure)
    }

    /**
     * Grants storage up front so that editors save without asking.
     */
    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    @Test
    fun listShowsTheEmptyViewThenTheAlarmsSortedWithTheirCountdowns() {
        val controller = main()
        val main = controller.get()
        // Before any alarm exists, the empty view is shown.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_alarm_empty).visibility)
        AlarmClockUtils.insertAlarm(alarm(1, 600, Config.EVERYDAY_BIT))
        AlarmClockUtils.insertAlarm(alarm(2, 60, Config.MONDAY_BIT))
        // left is computed before the list refreshes. If the clock turns a minute in between, the
        // shown countdown is one less, so the check accepts both values.
        val left = minutesUntil(600)
        // Pausing and resuming makes the screen read the newly stored alarms.
        controller.pause().resume()
        idle()
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_alarm_empty).visibility)
        // Rows are sorted by time of day, so 60 (01:00) comes before 600 (10:00) regardless of
        // insertion order.
        assertEquals("01:00", text(row(main, 0), R.id.item_alarm_time))
        assertEquals("周一", text(row(main, 0), R.id.item_alarm_days))
        val second = row(main, 1)
        assertEquals("10:00", text(second, R.id.item_alarm_time))
        assertEquals("每天", text(second, R.id.item_alarm_days))
        val countdown = text(second, R.id.item_alarm_interval)
        assertTrue(countdown, countdown in (left - 1..left).map { Config.formatMinutesToTimeString(it) + "后响铃" })
    }

    @Test
    fun eachResumeRunsOneRefreshLoop() {
        val controller = main()
        // Three extra pause and resume cycles. If each left a loop running, more than one refresh
        // would arrive.
        repeat(3) { controller.pause().resume() }
        var refreshes = 0
        // Changes are counted only from here, after all the resumes.
        controller.get().findViewById<RecyclerView>(R.id.rcv_alarm_list).adapter!!.registerAdapterDataObserver(
            object : RecyclerView.AdapterDataObserver() { override fun onChanged() { refreshes++ } })
        // One minute of looper time is expected to bring exactly one data change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(1, refreshes)
    }

    @Test
    fun birthdayReminderIsSetWhenTheOpenListRunsIntoTheLastFiveMinutesOfTheDay() {
        val zone = TimeZone.getDefault()
        try {
            // A zone where it is now 23:54:57, three seconds before the window.
            val day = 86_400_000L
            // The offset in ms is folded into -12 h to +12 h. For example, at 10:00:00 UTC the
            // steps give 50097000, then 6897000, then -36303000 ms, about -10:05:03.
            val offset = ((86_097_000L - System.currentTimeMillis() % day) % day + day + day / 2) % day - day / 2
            TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "test"))
            // The birthday is three days ahead.
            val date = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 3) }
            BirthdayUtils.insertBirthday(Birthday(1, "妈妈", date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DAY_OF_MONTH), arrayListOf(1), false, false, false))
            // The list screen opens before the window starts, so its refresh loop must notice the
            // window on its own.
            main()
            // Real time must pass because the app reads the wall clock. This sleeps until
            // 23:55:00.3 local time (86400000 - 299700 ms into the day), 300 ms into the last five
            // minutes.
            Thread.sleep(maxOf(0L, day - 299_700L - (System.currentTimeMillis() + offset).mod(day)))
            // Seventy seconds of looper time give the refresh loop room to run inside the window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70))
            // The birthday clock is recognised by its PendingIntent's action.
            assertTrue(shadowOf(alarmManager).scheduledAlarms.any { shadowOf(it.operation).savedIntent.action == Config.BIRTHDAY_ID })
        } finally {
            // The default zone is restored even when a check fails, so later tests keep the real
            // zone.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun addButtonOpensANormalAlarmThatIsSavedAfterThePermissionAndArmed() {
        val main = main().get()
        click(main, R.id.bt_alarm)
        // bt_alarm opens the type chooser, with the interval type shown.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tv_interval_alarm_clock_type).visibility)
        click(main, R.id.iv_normal_alarm_clock_type)
        val add = started<AddNormalAlarmActivity>(main)
        // Vibrate is on by default for a new normal alarm.
        assertEquals("开", text(add, R.id.add_normal_alarm_shake_switch))
        click(add, R.id.add_normal_alarm_name)
        dialog<TTEditAlarmNameDialog>().apply {
            findViewById<EditText>(R.id.edit_alarm_name_input).setText("起床")
            click(this, R.id.edit_alarm_name_sure)
        }
        assertEquals("起床", text(add, R.id.add_normal_alarm_name))
        val days = add.findViewById<ViewGroup>(R.id.add_normal_alarm_days_holder)
        // The first and third day buttons; the saved mask shows they mean Monday and Wednesday.
        days.getChildAt(0).performClick()
        days.getChildAt(2).performClick()
        click(add, R.id.add_normal_alarm_add)
        // Granting the storage request leads to the tip dialog, not yet to a save.
        answer(add, true)
        click(dialog<AddEditAlarmTipDialog>(), R.id.alarm_tip_setting)
        // The tip's settings link opens the help notes and leaves the alarm unsaved.
        assertEquals(HelpNotesActivity::class.java.name, shadowOf(add).nextStartedActivity.component!!.className)
        assertTrue(AlarmClockUtils.getAlarmList().isEmpty())
        click(dialog<AddEditAlarmTipDialog>(), R.id.alarm_tip_sure)

        // Confirming the tip saves the alarm, arms one clock and closes the editor.
        assertTrue(add.isFinishing)
        val alarm = AlarmClockUtils.getAlarmList().single()
        assertEquals(listOf("起床", Config.MONDAY_BIT + Config.WEDNESDAY_BIT, 1, true),
            listOf(alarm.label, alarm.days, alarm.type, alarm.isEnabled))
        assertEquals("起床", text(row(main, 0), R.id.item_alarm_desc))
        assertEquals(1, armed())
    }

    @Test
    fun deniedPermissionLeadsToTheSettingsOrSavesAnyway() {
        val main = main().get()
        click(main, R.id.bt_alarm)
        click(main, R.id.iv_normal_alarm_clock_type)
        val add = started<AddNormalAlarmActivity>(main)
        click(add, R.id.add_normal_alarm_add)
        answer(add, false)
        // After a denial, the dialog offers the app's own details page in the system settings;
        // opening it still saves nothing.
        click(dialog<TTCancelReminderDialog>(), R.id.cancel_reminder_open)
        val settings = shadowOf(add).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.fromParts("package", app.packageName, null), settings.data)
        assertTrue(AlarmClockUtils.getAlarmList().isEmpty())

        // Without this wait, the second tap on add would be dropped.
        later()
        click(add, R.id.add_normal_alarm_add)
        answer(add, false)
        click(dialog<TTCancelReminderDialog>(), R.id.cancel_reminder_cancel)
        val tip = dialog<AddEditAlarmTipDialog>()
        // "No more" is checked before confirming, so later saves skip the tip.
        tip.findViewById<CheckBox>(R.id.alarm_tip_no_more).isChecked = true
        click(tip, R.id.alarm_tip_sure)
        assertEquals(1, AlarmClockUtils.getAlarmList().size)

        // "不再提示" saves the next alarm without the tip.
        click(main, R.id.iv_normal_alarm_clock_type)
        val next = started<AddNormalAlarmActivity>(main)
        // Storage is granted before the tap, so neither a request nor a tip appears. The editor
        // closes on the first tap, and the alarm takes id 2.
        grant()
        click(next, R.id.add_normal_alarm_add)
        assertTrue(next.isFinishing)
        assertEquals(listOf(1, 2), AlarmClockUtils.getAlarmList().map { it.id }.sorted())
    }

    @Test
    fun intervalAlarmSavesItsBeginDateAndRepeatAndIsArmed() {
        val main = main().get()
        click(main, R.id.bt_alarm)
        click(main, R.id.iv_interval_alarm_clock_type)
        val add = started<AddIntervalAlarmActivity>(main)
        click(add, R.id.add_interval_alarm_explain_tip)
        assertEquals(HelpNotesActivity::class.java.name, shadowOf(add).nextStartedActivity.component!!.className)
        fun bar(id: Int) = add.findViewById<SeekBar>(id)
        bar(R.id.add_interval_alarm_day_seekBar).progress = 3
        bar(R.id.add_interval_alarm_hour_seekBar).progress = 2
        bar(R.id.add_interval_alarm_minute_seekBar).progress = 30
        // Hours and minutes go together; a day or a month clears the others.
        assertEquals(0, bar(R.id.add_interval_alarm_day_seekBar).progress)
        // The summary lists month, day, hour and minute, in that order.
        assertEquals("0 月 0 天 2 时 30 分 ", text(add, R.id.add_interval_alarm_every))
        click(add, R.id.add_interval_alarm_begin_date)
        val date = dialog<BeginSelectDateDialog>()
        // DatePicker months count from 0, so 0 is January, shown as 2031-1-15.
        date.findViewById<DatePicker>(R.id.begin_select_date_picker).updateDate(2031, 0, 15)
        click(date, R.id.begin_select_date_sure)
        assertEquals("2031-1-15", text(add, R.id.add_interval_alarm_begin_date))
        grant()
        click(add, R.id.add_interval_alarm_add)
        click(dialog<AddEditAlarmTipDialog>(), R.id.alarm_tip_sure)

        val alarm = AlarmClockUtils.getAlarmList().single()
        assertEquals(listOf(2, 0, 0, 2, 30, 2031, 1, 15), listOf(alarm.type, alarm.delayTimeMonth, alarm.delayTimeDay,
            alarm.delayTimeHour, alarm.delayTimeMinutes, alarm.beginDateYear, alarm.beginDateMonth, alarm.beginDateDay))
        // The expected first ring is the begin date at the alarm's own time of day, compared to
        // the minute.
        val first = Calendar.getInstance().apply { set(2031, 0, 15, alarm.timeInMinutes / 60, alarm.timeInMinutes % 60, 0) }
        // The interval alarm is armed as the system's next alarm clock.
        assertEquals(first.timeInMillis / 60000, alarmManager.nextAlarmClock!!.triggerTime / 60000)
        assertEquals("间隔2时30分", text(row(main, 0), R.id.item_alarm_days))
    }

    @Test
    fun switchCancelsAndArmsTheSystemAlarmClock() {
        AlarmClockUtils.insertAlarm(alarm(3, 480, Config.EVERYDAY_BIT))
        val main = main().get()
        // The stored alarm is armed first, so the toggle has a clock to cancel.
        Config.scheduleNextNormalAlarm(saved(3), false)
        val toggle = row(main, 0).findViewById<CheckBox>(R.id.item_alarm_toggle)
        assertTrue(toggle.isChecked)
        toggle.performClick()
        assertFalse(saved(3).isEnabled)
        assertEquals(0, armed())
        // The row is fetched again, because the list may have rebound after the first toggle.
        row(main, 0).findViewById<CheckBox>(R.id.item_alarm_toggle).performClick()
        assertTrue(saved(3).isEnabled)
        assertEquals(1, armed())
    }

    @Test
    fun swipeDeleteAsksFirstThenDeletesAndCancels() {
        AlarmClockUtils.insertAlarm(alarm(4, 480, Config.EVERYDAY_BIT))
        val main = main().get()
        Config.scheduleNextNormalAlarm(saved(4), false)
        row(main, 0).findViewById<View>(R.id.ll_alarm_delete).performClick()
        // Cancel keeps the alarm; only confirming deletes it.
        click(dialog<TTDeleteReminderDialog>(), R.id.delete_reminder_cancel)
        assertEquals(1, AlarmClockUtils.getAlarmList().size)
        row(main, 0).findViewById<View>(R.id.ll_alarm_delete).performClick()
        click(dialog<TTDeleteReminderDialog>(), R.id.delete_reminder_sure)
        assertTrue(AlarmClockUtils.getAlarmList().isEmpty())
        // Deleting also cancels the alarm's clock and, with the list now empty, brings back the
        // empty view.
        assertEquals(0, armed())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_alarm_empty).visibility)
    }

    @Test
    fun swipeEditOpensTheAlarmsEditorAndSavesInPlace() {
        AlarmClockUtils.insertAlarm(alarm(5, 420, Config.FRIDAY_BIT))
        // Interval alarm 6 at 900 (15:00) sorts after alarm 5 at 420 (07:00), so it is row 1.
        AlarmClockUtils.insertAlarm(alarm(6, 900, -2, type = 2))
        // The id counter is set to 6, the highest id in use, so the end of the test can show that
        // saving an edit leaves it there.
        Config.setAlarmId(6)
        val main = main().get()
        row(main, 1).findViewById<View>(R.id.ll_edit_alarm).performClick()
        // Row 1 opens the interval editor, which is closed without changes.
        started<AddIntervalAlarmActivity>(main).finish()
        row(main, 0).findViewById<View>(R.id.ll_edit_alarm).performClick()
        val edit = started<AddNormalAlarmActivity>(main)
        assertEquals("闹钟5", text(edit, R.id.add_normal_alarm_name))
        assertEquals("关", text(edit, R.id.add_normal_alarm_shake_switch))
        val hours = edit.findViewById<NumberPicker>(R.id.add_normal_alarm_picker_hours)
        // 420 minutes shows as hour 7.
        assertEquals(7, hours.value)
        hours.value = 9
        // The picker's private scroll listener is called with scroll state 0, the idle state, as
        // though the user had finished spinning, so the editor takes hour 9.
        val scroll = NumberPicker::class.java.getDeclaredField("mOnScrollListener").apply { isAccessible = true }
        (scroll.get(hours) as NumberPicker.OnScrollListener).onScrollStateChange(hours, 0)
        grant()
        click(edit, R.id.add_normal_alarm_add)
        click(dialog<AddEditAlarmTipDialog>(), R.id.alarm_tip_sure)

        // Still two alarms and a counter of 6: the edit replaced alarm 5 instead of adding one.
        assertEquals(listOf(2, 6), listOf(AlarmClockUtils.getAlarmList().size, Config.getAlarmId()))
        val alarm = saved(5)
        // 9 × 60 = 540, while days and vibrate keep their old values.
        assertEquals(listOf(540, Config.FRIDAY_BIT, false), listOf(alarm.timeInMinutes, alarm.days, alarm.isVibrate))
        assertEquals("09:00", text(row(main, 0), R.id.item_alarm_time))
    }

    @Test
    fun intervalEditorKeepsVibrateOffAndSavesOnceWhenBothPermissionsAreGranted() {
        AlarmClockUtils.insertAlarm(alarm(6, 900, -2, type = 2))
        // With this MMKV value set, the test expects the save to go through without a tip to
        // confirm.
        TTMmkvUtil.set("ddnz_alarm_tip_switch", "1")
        grant()
        val told = ArrayList<String>()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The interface records each status the editor reports back.
        AddIntervalAlarmActivity.actionStart(host, saved(6), object : EditAlarmInterface { override fun edit(status: String) { told.add(status) } })
        val edit = started<AddIntervalAlarmActivity>(host)
        assertEquals("关", text(edit, R.id.add_interval_alarm_shake_switch))
        click(edit, R.id.add_interval_alarm_add)
        // Exactly one "add_alarm" is reported, so the save ran once.
        assertEquals(listOf("add_alarm"), told)
        assertFalse(saved(6).isVibrate)
    }

    @Test
    fun normalEditorRecreatedAfterTheProcessDiedReadsItsAlarmBack() {
        AlarmClockUtils.insertAlarm(alarm(5, 420, Config.FRIDAY_BIT))
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AddNormalAlarmActivity.actionStart(host, saved(5), null)
        val intent = shadowOf(host).nextStartedActivity
        // The killed process takes the alarm that actionStart kept along.
        AddNormalAlarmActivity::class.java.getDeclaredField("alarm").apply { isAccessible = true }.set(null, null)
        // A non-null Bundle makes onCreate run as a restore, as it does after the process was
        // killed.
        val edit = Robolectric.buildActivity(AddNormalAlarmActivity::class.java, intent).setup(Bundle()).get()
        assertEquals("闹钟5", text(edit, R.id.add_normal_alarm_name))
        assertEquals(7, edit.findViewById<NumberPicker>(R.id.add_normal_alarm_picker_hours).value)
    }

    @Test
    fun fullEditorSavingAnEditKeepsTheIdCounterSoTheNextNewAlarmTakesAFreshId() {
        AlarmClockUtils.insertAlarm(alarm(1, 480, Config.EVERYDAY_BIT))
        AlarmClockUtils.insertAlarm(alarm(2, 540, Config.EVERYDAY_BIT))
        Config.setAlarmId(2)
        grant()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // First an edit of alarm 1, then a new alarm, each saved with tv_add.
        for (alarm in listOf(saved(1), Config.createNewAlarm())) {
            AddAlarmActivityTT.actionStart(host, alarm, null)
            click(started<AddAlarmActivityTT>(host), R.id.tv_add)
        }
        // The edit kept id 1, and the new alarm got 3, one past the counter's 2.
        assertEquals(listOf(1, 2, 3), AlarmClockUtils.getAlarmList().map { it.id }.sorted())
    }

    @Test
    fun firstUseGuideShowsUntilTappedOnce() {
        val main = main().get()
        val decor = main.window.decorView as ViewGroup
        // The guide is expected as the decor view's last child, added over the content.
        val guide = decor.getChildAt(decor.childCount - 1)
        assertTrue(guide.javaClass.name, guide.javaClass.name.contains("GuideView"))
        guide.performClick()
        assertNull(guide.parent)
        // The tap stores isGuideFirst, so the next main screen shows no guide.
        assertTrue(TTSPUtils.getInstance().getBoolean("isGuideFirst", false))
        val again = main().get().window.decorView as ViewGroup
        assertFalse(again.getChildAt(again.childCount - 1).javaClass.name.contains("GuideView"))
    }

    @Test
    fun firstAlarmGuideAddsAWorkdayAlarmAtThePickedTime() {
        val main = main().get()
        FirstAddAlarmActivityTT.actionStart(main, 7)
        val guide = started<FirstAddAlarmActivityTT>(main)
        // The guide asks for a permission first, and its open button leads to ProtectActivityTT.
        click(dialog<TTNeedPermissionDialog>(), R.id.need_permission_open)
        assertEquals(ProtectActivityTT::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        click(guide, R.id.iv_screen)
        // iv_screen reveals the day buttons.
        assertEquals(View.VISIBLE, guide.findViewById<View>(R.id.edit_alarm_days_holder).visibility)
        click(guide, R.id.ll_selected_time)
        pickTime(6, 45)
        assertEquals("06", text(guide, R.id.tv_hour))
        assertEquals("45", text(guide, R.id.tv_minute))
        grant()
        click(guide, R.id.tv_add)

        assertTrue(guide.isFinishing)
        // 6 × 60 + 45 = 405 minutes; 31 is the day mask the guide saves.
        assertEquals(listOf(405, 31), saved(1).let { listOf(it.timeInMinutes, it.days) })
        assertEquals(1, armed())
    }

    @Test
    fun fullEditorSetsLabelTimeDaysVolumeAndSnoozeThenDeletes() {
        val main = main().get()
        // Nothing in the program starts this editor; its caller is told of each save and delete.
        val told = ArrayList<String>()
        val caller = object : EditAlarmInterface { override fun edit(status: String) { told.add(status) } }
        // SOUND is set so the editor starts with a ring the shadow player knows.
        AddAlarmActivityTT.actionStart(main, Config.createNewAlarm().apply { soundUri = SOUND }, caller)
        val editor = Robolectric.buildActivity(AddAlarmActivityTT::class.java, shadowOf(main).nextStartedActivity)
            .setup().windowFocusChanged(true).get()
        assertEquals("添加新闹钟", text(editor, R.id.tv_title))
        click(editor, R.id.tv_alarm_name)
        dialog<TTEditAlarmNameDialog>().apply {
            findViewById<EditText>(R.id.edit_alarm_name_input).setText("午睡")
            click(this, R.id.edit_alarm_name_sure)
        }
        click(editor, R.id.ll_selected_time)
        pickTime(13, 5)
        assertEquals("13", text(editor, R.id.tv_hour))
        // The seventh day button is saved as SUNDAY_BIT.
        editor.findViewById<ViewGroup>(R.id.edit_alarm_days_holder).getChildAt(6).performClick()
        click(editor, R.id.tv_alarm_voice)
        editor.mVolumePopupWindow!!.contentView.findViewById<SeekBar>(R.id.sb_voice).progress = 40
        assertEquals("40%", text(editor, R.id.tv_alarm_voice))
        click(editor, R.id.tv_alarm_sleep)
        val delay = editor.mDelayPopupWindow!!.contentView.findViewById<SeekBar>(R.id.sb_delay_minute)
        delay.progress = 2
        // Progress 2 is raised to 5, the smallest snooze the bar allows.
        assertEquals(5, delay.progress)
        delay.progress = 15
        assertEquals("15分钟", text(editor, R.id.tv_alarm_sleep))
        grant()
        click(editor, R.id.tv_alarm_ring)
        // Row 0 of the local ring list is the system's default alarm sound.
        editor.mRingPopupWindow!!.contentView.findViewById<RecyclerView>(R.id.rlv_select_music).row(0).performClick()
        assertEquals("默认铃声", text(editor, R.id.tv_alarm_ring))
        click(editor, R.id.tv_add)

        val alarm = AlarmClockUtils.getAlarmList().single()
        // 13 × 60 + 5 = 785 minutes.
        assertEquals(listOf("午睡", 13 * 60 + 5, Config.SUNDAY_BIT, 40, 15, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString()),
            listOf(alarm.label, alarm.timeInMinutes, alarm.days, alarm.volume, alarm.delayTimeInMinutes, alarm.soundUri))
        assertTrue(editor.isFinishing)

        AddAlarmActivityTT.actionStart(main, alarm, caller)
        val edit = started<AddAlarmActivityTT>(main)
        // Opening a saved alarm turns the right-hand title into a delete action.
        assertEquals("删除闹钟", text(edit, R.id.tv_right_title))
        click(edit, R.id.tv_right_title)
        click(dialog<TTDeleteReminderDialog>(), R.id.delete_reminder_sure)
        assertTrue(edit.isFinishing)
        assertTrue(AlarmClockUtils.getAlarmList().isEmpty())
        // The caller heard one save and one delete, in that order.
        assertEquals(listOf("add_alarm", "delete_alarm"), told)
    }

    /** Fires the alarm through AlarmReceiver and builds the screen it starts. */
    private fun ring(alarm: Alarm): ActivityController<ReminderActivityTT> {
        AlarmClockUtils.insertAlarm(alarm)
        // The player for SOUND is given a 60-second length so it can prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(SOUND)), ShadowMediaPlayer.MediaInfo(60000, 0))
        // onReceive is called directly with the alarm id instead of waiting for an armed clock.
        AlarmReceiver().onReceive(app, Intent(app, AlarmReceiver::class.java).putExtra(Config.ALARM_ID, alarm.id))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ReminderActivityTT::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(ReminderActivityTT::class.java, intent).setup().also { idle() }
    }

    /** What Android does after finish(). */
    private fun close(ringing: ActivityController<ReminderActivityTT>) {
        assertTrue(ringing.get().isFinishing)
        // finish() only marks the activity; the controller runs the rest of its teardown.
        ringing.pause().stop().destroy()
    }

    @Test
    fun firedOneShotAlarmRingsWithItsTimeAndLabelAndDismissStopsIt() {
        // 7 × 60 + 5 = 425, shown as 07:05. TODAY_BIT makes it a one-shot alarm.
        val ringing = ring(alarm(8, 7 * 60 + 5, Config.TODAY_BIT, label = "出门"))
        val screen = ringing.get()
        assertEquals("07:05", text(screen, R.id.reminder_time))
        assertEquals("出门", text(screen, R.id.reminder_label))
        assertTrue(RingUtil.isPlaying())
        // A one-shot alarm is switched off once it has fired.
        assertFalse(saved(8).isEnabled)
        click(screen, R.id.reminder_dismiss)
        close(ringing)
        assertFalse(RingUtil.isPlaying())
        assertEquals(0, armed())
    }

    @Test
    fun repeatingAlarmIsArmedForItsNextTimeAndSnoozeRingsAgainAfterItsDelay() {
        // One minute before now, wrapping past midnight: at 00:00 (minute 0) this gives 1439,
        // which is 23:59.
        val time = (Config.getCurrentDayMinutes() + 1439) % 1440
        val ringing = ring(alarm(9, time, Config.EVERYDAY_BIT))
        assertTrue(RingUtil.isPlaying())
        assertTrue(saved(9).isEnabled)
        // It rang a minute ago, so it rings next at the same time tomorrow.
        val next = Calendar.getInstance().apply { timeInMillis = alarmManager.nextAlarmClock!!.triggerTime }
        assertEquals(time, next.get(Calendar.HOUR_OF_DAY) * 60 + next.get(Calendar.MINUTE))
        // The next ring is one day minus one minute away, about 23 h 59 min, which whole hours
        // round down to 23.
        assertEquals(23, TimeUnit.MILLISECONDS.toHours(next.timeInMillis - System.currentTimeMillis()))
        click(ringing.get(), R.id.reminder_snooze)
        close(ringing)
        assertFalse(RingUtil.isPlaying())
        assertEquals(1, armed())
        // Adding 30 s rounds the remaining time to the nearest minute, so the snooze rings five
        // minutes from now.
        assertEquals(5L, (alarmManager.nextAlarmClock!!.triggerTime - System.currentTimeMillis() + 30000) / 60000)
        // Showing the alarm in the list keeps the snooze.
        assertEquals("闹钟9", text(row(main().get(), 0), R.id.item_alarm_desc))
        // The snooze clock is still the one armed after the list has been shown.
        assertEquals(5L, (alarmManager.nextAlarmClock!!.triggerTime - System.currentTimeMillis() + 30000) / 60000)
    }

    @Test
    fun darkThemeShowsBlackAndEarphoneModeRingsAsMediaOnlyWithAHeadset() {
        // style 1 and earphone 1 select the dark theme and the earphone mode that the checks below
        // expect.
        Config.style = 1
        Config.earphone = 1
        val players = ArrayList<ShadowMediaPlayer>()
        // Every created player is collected, so the last one belongs to the alarm that rang last.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        val speaker = ring(alarm(11, 600, Config.TODAY_BIT))
        assertEquals(Color.BLACK, (speaker.get().findViewById<View>(R.id.reminder_root).background as ColorDrawable).color)
        // Without a headset, the ring plays as an alarm stream.
        assertEquals(AudioAttributes.USAGE_ALARM, players.last().audioAttributes.usage)
        click(speaker.get(), R.id.reminder_dismiss)
        close(speaker)
        (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).isWiredHeadsetOn = true
        // Once a wired headset is reported, the same mode plays through the media stream instead.
        ring(alarm(12, 600, Config.TODAY_BIT))
        assertEquals(AudioAttributes.USAGE_MEDIA, players.last().audioAttributes.usage)
    }

    @Test
    fun intervalAlarmRingsOnceWithoutARepeatAndUnknownIdsDoNotRing() {
        // An interval alarm without a repeat (days -1) fires once and is not armed again.
        val ringing = ring(alarm(10, 600, -1, type = 2))
        assertFalse(saved(10).isEnabled)
        assertEquals(0, armed())
        click(ringing.get(), R.id.reminder_dismiss)
        close(ringing)
        assertFalse(RingUtil.isPlaying())
        // An id with no stored alarm, here 99, finishes the screen at once without any sound.
        val unknown = Robolectric.buildActivity(ReminderActivityTT::class.java,
            Intent(app, ReminderActivityTT::class.java).putExtra(Config.ALARM_ID, 99)).setup().get()
        assertTrue(unknown.isFinishing)
        assertFalse(RingUtil.isPlaying())
    }

    companion object {
        /**
         * A media-store content URI, for which ring() registers media info.
         */
        private const val SOUND = "content://media/internal/audio/media/7"
    }
}

/*
 * Lets the user create or edit an interval alarm by editing one shared Alarm instance in place,
 * either the one actionStart hands in or the one restore rebuilds. initJkView derives hour and
 * minute from that alarm and wires the time pickers, interval seek bars, begin-date and name
 * dialogs, the vibrate switch and the add button. initJkData fills the working select* fields,
 * with defaults for a new alarm (id 0) or with the existing alarm's values, and shows them.
 * Pressing add requests storage permission and may show a guide dialog. toAddAlarm then copies the
 * working fields into the alarm, stores it, saves it as the defaults for the next new alarm,
 * notifies the caller and finishes.
 */
package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar

import com.shawnlin.numberpicker.NumberPicker
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.dialog.AddAlarmTipDialog
import com.wx.alarm.ontime.dialog.AddEditAlarmTipDialog
import com.wx.alarm.ontime.dialog.BeginSelectDateDialog
import com.wx.alarm.ontime.dialog.TTCancelReminderDialog
import com.wx.alarm.ontime.dialog.TTEditAlarmNameDialog
import com.wx.alarm.ontime.ui.alarm.alarmclock.bean.Alarm
import com.wx.alarm.ontime.ui.alarm.alarmclock.interfaces.EditAlarmInterface
import com.wx.alarm.ontime.ui.alarm.util.AlarmClockUtils
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.alarm.util.RingUtil
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.ui.mine.HelpNotesActivity
import com.wx.alarm.ontime.util.TTLogUtils
import com.wx.alarm.ontime.util.TTMmkvUtil
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTStatusBarUtil

import java.util.Calendar

/**
 * 添加闹钟界面
 */
class AddIntervalAlarmActivity : TTBaseActivity(), PopupWindow.OnDismissListener {

    private var mTTEditAlarmNameDialog: TTEditAlarmNameDialog? = null

    private var addEditAlarmTipDialog: AddEditAlarmTipDialog? = null

    private var vibrator: Vibrator? = null


    /**
     * Id the alarm is saved under. It is taken from alarm.id when editing, or computed in
     * initJkData for a new alarm.
     */
    private var selectId: Int = 0 // 唯一标志

    /**
     * Begin date parts. month is 1-based (January is 1), unlike Calendar.MONTH.
     */
    private var day = 0

    private var month = 0

    private var year = 0

    private val calendar = Calendar.getInstance()

    /**
     * Working label, written to alarm.label only in toAddAlarm.
     */
    private var selectLabel: String = ""

    /**
     * Values above 0 are kept as they are. Values of 0 or below are replaced by -1 or -2 from the
     * chosen time before each save or preview.
     */
    private var selectDays: Int = 0   // 日期
    /**
     * Copied to and from alarm.delayTimeInMinutes, which is a different field from the
     * alarm.delayTimeMinutes that the minute seek bar writes.
     */
    private var selectMinute: Int = 0 // 延迟分钟数
    private var selectSoundTitle: String = ""
    private var selectSoundUri: String = ""

    /**
     * Copied to and from alarm.volume.
     */
    private var selectProgress: Int = 0 // 音量

    /**
     * Picker values. The alarm time is stored as hour * 60 + minute, so 8:30 becomes 510.
     */
    private var hour = 0        // 几时
    private var minute = 0      // 几分


    /**
     * type selects what follows once the permission result is known. Only "addAlarm" continues to
     * the save flow, both when permission is granted and when the reminder dialog is cancelled.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission(type: String? = null) {
        val rxPermissions = RxPermissions(this)
        // The lambda runs once with a single combined result, which is true only if both
        // permissions are granted.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { granted ->
            if (granted) {

                if(type == "addAlarm") {
                    initAddEditAlarmTipDialog()
                }

            } else {
                val cancelReminderDialog = TTCancelReminderDialog(this, "为确保闹钟正常响铃，需要您授权相应的储存权限！")
                cancelReminderDialog.setOpenListen(object : TTCancelReminderDialog.Linsten {
                    override fun cancel() {

                        if(type == "addAlarm") {
                            initAddEditAlarmTipDialog()
                        }

                    }

                    // Opens this app's system settings page. The save flow does not continue on
                    // this path.
                    override fun open() {
                        //带意图的方法跳转到设置界面
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.fromParts("package", packageName, null)
                        startActivity(intent)
                    }

                })
                cancelReminderDialog.show()
            }
        }
    }

    /**
     * Reads hour and minute, which initJkView derives from alarm.timeInMinutes, and the shared
     * alarm.
     */
    @SuppressLint("SetTextI18n")
    override fun initJkData() {


        // Sets the pickers from the stored time: 510 gives 8 hours and 30 minutes.
        findViewById<NumberPicker>(R.id.add_interval_alarm_picker_hours).value = alarm.timeInMinutes / 60

        findViewById<NumberPicker>(R.id.add_interval_alarm_picker_minutes).value = alarm.timeInMinutes % 60


        if (selectDays <= 0) {
            // Gives -1 when the chosen minutes exceed Config.getCurrentDayMinutes() and -2
            // otherwise. For example, 510 against 600 gives -2.
            selectDays = if (hour * 60 + minute > Config.getCurrentDayMinutes()) {
                // 提示当天闹钟
                -1
            } else {
                // 明日闹钟
                -2
            }
        }

        alarm.days = selectDays
        alarm.timeInMinutes = hour * 60 + minute

        // An id of 0 marks an alarm that has not been saved yet.
        if (alarm.id == 0) {
            // The first alarm gets id 1. Otherwise the next id follows the one Config last stored,
            // so a stored 7 gives 8 and the label "闹钟8". The new id is written back to Config only
            // in toAddAlarm.
            selectId = if (AlarmClockUtils.getAlarmList().size == 0) {
                1
            } else {
                Config.getAlarmId() + 1
            }

            selectLabel = "闹钟$selectId"
            // For a new alarm this clears the -1 or -2 picked above, so toAddAlarm picks it again
            // from the time chosen at save.
            selectDays = 0

            // The settings of the last saved alarm, stored by toAddAlarm, become the defaults for
            // sound, volume and delay. Without them the alarm's own values are used.
            val alarmLastConfig = Config.getAlarmLastConfig()
            if (alarmLastConfig != null) {
                selectSoundTitle = alarmLastConfig.soundTitle
                selectSoundUri = alarmLastConfig.soundUri
                selectProgress = alarmLastConfig.volume
                selectMinute = alarmLastConfig.delayTimeInMinutes
            } else {
                selectSoundTitle = alarm.soundTitle
                selectSoundUri = alarm.soundUri
                selectProgress = alarm.volume
                selectMinute = alarm.delayTimeInMinutes
            }

            day = calendar.get(Calendar.DAY_OF_MONTH)
            // Calendar.MONTH counts from 0, so 1 is added to keep month 1-based, as the date
            // dialog and label expect.
            month = calendar.get(Calendar.MONTH) + 1
            year = calendar.get(Calendar.YEAR)

            alarm.beginDateYear = year
            alarm.beginDateMonth = month
            alarm.beginDateDay = day

        } else {
            selectId = alarm.id
            selectDays = alarm.days
            selectLabel = alarm.label
            selectSoundTitle = alarm.soundTitle
            selectSoundUri = alarm.soundUri
            selectProgress = alarm.volume
            selectMinute = alarm.delayTimeInMinutes

            year = alarm.beginDateYear
            month = alarm.beginDateMonth
            day = alarm.beginDateDay

            // Each assignment that changes a bar's value goes through that bar's change listener
            // (when one is attached). The listener writes the value back into the alarm and may
            // zero other bars, so the four bars are set in this order: minute, hour, day, month.
            findViewById<AppCompatSeekBar>(R.id.add_interval_alarm_minute_seekBar).progress = alarm.delayTimeMinutes

            findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).progress = alarm.delayTimeHour

            findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress = alarm.delayTimeDay

            findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress = alarm.delayTimeMonth

            // The label text itself holds the switch state: "开" is on and "关" is off. The click
            // listener toggles by reading it.
            findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text = if (alarm.isVibrate) "开" else "关"


        }

        // Shows the tip built from what Config.scheduleNextIntervalAlarm returns for the alarm as
        // it now stands. The picker, date and other handlers rebuild the same text whenever an
        // input changes.
        findViewById<TextView>(R.id.add_interval_alarm_time_tip).text = "提示：距离响铃还有 ${Config.scheduleNextIntervalAlarm(alarm)}"

        // Runs after the edit branch: the switch keeps the alarm's vibrate setting, and is forced
        // off only when the device has no vibrator.
        initAlarmShakeSwitch()


        // Month and day are not zero-padded, so a single-digit month shows one digit.
        findViewById<TextView>(R.id.add_interval_alarm_begin_date).text = "$year-$month-$day"


        findViewById<TextView>(R.id.add_interval_alarm_name).text = selectLabel

    }

    @SuppressLint("SetTextI18n")
    override fun initJkView(savedInstanceState: Bundle?) {
        // Must run before anything reads alarm, because alarm is lateinit and unset after the
        // process is recreated.
        restore(intent)
        TTStatusBarUtil.setPaddingSmart(this, findViewById<LinearLayout>(R.id.add_interval_alarm_top))
        TTStatusBarUtil.darkMode(this, true)

        // Splits the stored minutes of the day: 510 gives hour 8 and minute 30.
        minute = alarm.timeInMinutes % 60
        hour = alarm.timeInMinutes / 60

        findViewById<ImageView>(R.id.add_interval_alarm_back).setOnClickListener {
            MobclickAgent.onEvent(this@AddIntervalAlarmActivity, "Back_Alarm")
            // Open dialogs are dismissed before finishing.
            setDismiss()
            finish()
        }

        TTRxUtils.doubleClick(findViewById<ImageView>(R.id.add_interval_alarm_explain_tip), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                HelpNotesActivity.actionStart(this@AddIntervalAlarmActivity)
            }
        })


        findViewById<NumberPicker>(R.id.add_interval_alarm_picker_hours).setOnScrollListener(object : NumberPicker.OnScrollListener {
            override fun onScrollStateChange(view: NumberPicker?, scrollState: Int) {
                // Both pickers are read on every scroll-state change, so hour and minute stay in
                // step whichever one moved.
                hour = findViewById<NumberPicker>(R.id.add_interval_alarm_picker_hours).value

                minute = findViewById<NumberPicker>(R.id.add_interval_alarm_picker_minutes).value

                // The same rule as in initJkData: only a value of 0 or below is replaced, so a
                // positive value chosen elsewhere survives picker changes.
                if (selectDays <= 0) {
                    selectDays = if (hour * 60 + minute > Config.getCurrentDayMinutes()) {
                        // 提示当天闹钟
                        -1
                    } else {

                        // 明日闹钟
                        -2
                    }
                }

                alarm.days = selectDays
                alarm.timeInMinutes = hour * 60 + minute

                findViewById<TextView>(R.id.add_interval_alarm_time_tip).text = "提示：距离响铃还有 ${Config.scheduleNextIntervalAlarm(alarm)}"
            }
        })

        // Mirrors the hours picker listener, so either picker updates the whole time, days and tip
        // the same way.
        findViewById<NumberPicker>(R.id.add_interval_alarm_picker_minutes).setOnScrollListener(object : NumberPicker.OnScrollListener {
            override fun onScrollStateChange(view: NumberPicker?, scrollState: Int) {
                hour = findViewById<NumberPicker>(R.id.add_interval_alarm_picker_hours).value

                minute = findViewById<NumberPicker>(R.id.add_interval_alarm_picker_minutes).value

                if (selectDays <= 0) {
                    selectDays = if (hour * 60 + minute > Config.getCurrentDayMinutes()) {
                        // 提示当天闹钟
                        -1
                    } else {

                        // 明日闹钟
                        -2
                    }
                }

                alarm.days = selectDays
                alarm.timeInMinutes = hour * 60 + minute

                findViewById<TextView>(R.id.add_interval_alarm_time_tip).text = "提示：距离响铃还有 ${Config.scheduleNextIntervalAlarm(alarm)}"

            }
        })


        TTRxUtils.doubleClick(findViewById<TextView>(R.id.add_interval_alarm_begin_date), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                setDismiss()
                // Opens the dialog at the current begin date. Confirming writes it into both the
                // fields and the alarm, then refreshes the label and the tip.
                beginSelectDateDialog = BeginSelectDateDialog(this@AddIntervalAlarmActivity, year, month, day)
                beginSelectDateDialog?.setOnSelectButtonListener(object : BeginSelectDateDialog.OnSelectButtonListener {
                    override fun sure(year: Int, month: Int, day: Int) {

                        this@AddIntervalAlarmActivity.year = year
                        this@AddIntervalAlarmActivity.month = month
                        this@AddIntervalAlarmActivity.day = day

                        alarm.beginDateYear = this@AddIntervalAlarmActivity.year
                        alarm.beginDateMonth = this@AddIntervalAlarmActivity.month
                        alarm.beginDateDay = this@AddIntervalAlarmActivity.day

                        findViewById<TextView>(R.id.add_interval_alarm_begin_date).text = "${this@AddIntervalAlarmActivity.year}-${this@AddIntervalAlarmActivity.month}-${this@AddIntervalAlarmActivity.day}"


                        findViewById<TextView>(R.id.add_interval_alarm_time_tip).text = "提示：距离响铃还有 ${Config.scheduleNextIntervalAlarm(alarm)}"

                    }

                })
                beginSelectDateDialog?.show()

            }
        })

        TTRxUtils.doubleClick(findViewById<TextView>(R.id.add_interval_alarm_name), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@AddIntervalAlarmActivity, "Select_Alarm_Label")
                setDismiss()
                mTTEditAlarmNameDialog = TTEditAlarmNameDialog(this@AddIntervalAlarmActivity, selectLabel)
                mTTEditAlarmNameDialog?.setOnSelectButtonListener(object : TTEditAlarmNameDialog.OnSelectButtonListener {
                    override fun sure(alarmName: String?) {
                        // A null or empty name keeps the previous label, but the view is still
                        // refreshed.
                        if (!TextUtils.isEmpty(alarmName)) {
                            this@AddIntervalAlarmActivity.selectLabel = alarmName!!
                        }
                        findViewById<TextView>(R.id.add_interval_alarm_name).text = this@AddIntervalAlarmActivity.selectLabel
                    }

                })
                mTTEditAlarmNameDialog?.show()
            }
        })


        findViewById<TextView>(R.id.add_interval_alarm_shake_switch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Checked again on each click, so a device without a vibrator always stays at "关"
                // with vibrate false.
                if (vibrator?.hasVibrator() != true) {
                    alarm.isVibrate = false
                    findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text = "关"
                    return
                }
                if (findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text == "开") {
                    alarm.isVibrate = false
                    findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text = "关"
                } else {
                    alarm.isVibrate = true
                    findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text = "开"
                }

            }
        })

        TTRxUtils.doubleClick(findViewById<TextView>(R.id.add_interval_alarm_add), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@AddIntervalAlarmActivity, "Add_Alarm")
                setDismiss()
                // Saving continues only through the permission callback, which leads to
                // initAddEditAlarmTipDialog.
                checkAndRequestPermission("addAlarm")
            }
        })

        findViewById<AppCompatSeekBar>(R.id.add_interval_alarm_minute_seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // A positive minute or hour interval clears the day and month bars. Those bars'
                // own listeners then write 0 into alarm.delayTimeDay and alarm.delayTimeMonth.
                // Hours and minutes can therefore combine, while days and months stand alone.
                if (progress > 0) {
                    findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress = 0
                    findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress = 0
                }

                alarm.delayTimeMinutes = findViewById<AppCompatSeekBar>(R.id.add_interval_alarm_minute_seekBar).progress

                // Rebuilds the summary from all four bars in the order month, day, hour, minute.
                // Hour 2 with minute 15 shows "0 月 0 天 2 时 15 分".
                findViewById<TextView>(R.id.add_interval_alarm_every).text = "${findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress} 月 ${findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress} 天 ${findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).progress} 时 ${findViewById<AppCompatSeekBar>(R.id.add_interval_alarm_minute_seekBar).progress} 分 "

            }

            override fun onStartTrackingTouch(s: SeekBar?) {

            }

            override fun onStopTrackingTouch(s: SeekBar?) {

            }
        })


        findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Same clearing as the minute bar. Setting a bar to 0 does not pass the progress >
                // 0 test, so the chain stops after one level.
                if (progress > 0) {
                    findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress = 0
                    findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress = 0
                }

                alarm.delayTimeHour = findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).progress

                findViewById<TextView>(R.id.add_interval_alarm_every).text = "${findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress} 月 ${findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress} 天 ${findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).progress} 时 ${findViewById<AppCompatSeekBar>(R.id.add_interval_alarm_minute_seekBar).progress} 分 "

            }

            override fun onStartTrackingTouch(s: SeekBar?) {

            }

            override fun onStopTrackingTouch(s: SeekBar?) {

            }
        })

        findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // A positive day count clears minutes, hours and months. With day 3 chosen after
                // hour 2, the hour bar's listener writes 0 into alarm.delayTimeHour and the
                // summary ends as "0 月 3 天 0 时 0 分".
                if (progress > 0) {
                    findViewById<AppCompatSeekBar>(R.id.add_interval_alarm_minute_seekBar).progress = 0
                    findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).progress = 0
                    findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress = 0
                }

                alarm.delayTimeDay = findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress

                findViewById<TextView>(R.id.add_interval_alarm_every).text = "${findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress} 月 ${findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress} 天 ${findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).progress} 时 ${findViewById<AppCompatSeekBar>(R.id.add_interval_alarm_minute_seekBar).progress} 分 "

            }

            override fun onStartTrackingTouch(s: SeekBar?) {

            }

            override fun onStopTrackingTouch(s: SeekBar?) {

            }
        })

        findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // A positive month count clears the other three bars, so a month interval always
                // stands alone.
                if (progress > 0) {
                    findViewById<AppCompatSeekBar>(R.id.add_interval_alarm_minute_seekBar).progress = 0
                    findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).progress = 0
                    findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress = 0
                }

                alarm.delayTimeMonth = findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress

                findViewById<TextView>(R.id.add_interval_alarm_every).text = "${findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress} 月 ${findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress} 天 ${findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).progress} 时 ${findViewById<AppCompatSeekBar>(R.id.add_interval_alarm_minute_seekBar).progress} 分 "
            }

            override fun onStartTrackingTouch(s: SeekBar?) {

            }

            override fun onStopTrackingTouch(s: SeekBar?) {

            }
        })

        // Tapping the root layout dismisses any open dialog.
        findViewById<LinearLayout>(R.id.ll_add_interval_alarm).setOnClickListener {
            setDismiss()
        }

    }

    /**
     * Runs at the end of initJkData, after the edit branch has set the switch label, and also
     * caches the Vibrator that the click handler and onDestroy use.
     */
    private fun initAlarmShakeSwitch() {

        // Without a vibrator the option is forced off. Otherwise it shows the alarm's setting.
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        if (vibrator?.hasVibrator() != true) {
            alarm.isVibrate = false
            findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text = "关"
        } else {
            findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text = if (alarm.isVibrate) "开" else "关"
        }


    }

    private var addAlarmTipDialog: AddAlarmTipDialog? = null

    private var beginSelectDateDialog: BeginSelectDateDialog? = null


    /**
     * Called before each new dialog opens and on back, so at most one of these dialogs stays
     * visible.
     */
    internal fun setDismiss() {
        beginSelectDateDialog?.dismiss()
        mTTEditAlarmNameDialog?.dismiss()

        addEditAlarmTipDialog?.dismiss()

    }

    /**
     * 新手引导选择弹窗
     */
    internal fun initAddEditAlarmTipDialog() {

        // The guide dialog appears only while this stored string is empty. Otherwise the save
        // happens at once.
        if (TextUtils.isEmpty(TTMmkvUtil.getString("ddnz_alarm_tip_switch"))) {
            addEditAlarmTipDialog = AddEditAlarmTipDialog(this, selectLabel)
            addEditAlarmTipDialog?.setOnSelectButtonListener(object : AddEditAlarmTipDialog.OnSelectButtonListener {
                override fun setting() {
                    HelpNotesActivity.actionStart(this@AddIntervalAlarmActivity)
                }

                // Confirming the guide performs the save. Choosing settings only opens the help
                // screen and leaves this screen open.
                override fun sure() {
                    toAddAlarm()
                }

            })
            addEditAlarmTipDialog?.show()
        } else {
            toAddAlarm()
        }
    }

    private fun toAddAlarm() {
        // Applies the same -1 or -2 rule to the time chosen at save, so a new alarm (reset to 0 in
        // initJkData) gets its value here.
        if (selectDays <= 0) {
            selectDays = if (hour * 60 + minute > Config.getCurrentDayMinutes()) {
                // 提示当天闹钟
                -1
            } else {
                // 明日闹钟
                -2
            }
        }

        // Only a new alarm moves Config's stored id forward. An edited alarm keeps its id.
        if (alarm.id == 0) {
            Config.setAlarmId(selectId)
        }
        alarm.id = selectId

        alarm.timeInMinutes = hour * 60 + minute

        alarm.days = selectDays
        // Saving always enables the alarm, even if it was disabled before editing.
        alarm.enabled = true
        alarm.label = selectLabel
        alarm.soundTitle = selectSoundTitle
        alarm.soundUri = selectSoundUri
        alarm.volume = selectProgress
        alarm.delayTimeInMinutes = selectMinute

        // Every alarm saved from this screen gets type 2.
        alarm.type = 2

        // 起始时间
        alarm.beginDateYear = year
        // The begin date and the chosen hour and minute form the alarm's start moment.
        alarm.beginDateMonth = month
        alarm.beginDateDay = day
        alarm.beginDateHour = hour
        alarm.beginDateMinute = minute

        TTLogUtils.e("alarm ${alarm.toString()}")


        // Stored first so the next new alarm in initJkData starts from these sound, volume and
        // delay values.
        Config.setAlarmLastConfig(alarm)
        AlarmClockUtils.insertAlarm(alarm)
        // The caller's callback, if one was given to actionStart, is told "add_alarm" after the
        // insert.
        editAlarmInterface?.edit("add_alarm")

        finish()
    }


    /**
     * Releases RingUtil and stops any vibration through the cached Vibrator.
     */
    override fun onDestroy() {
        super.onDestroy()
        RingUtil.destory()
        if (vibrator != null) {
            vibrator!!.cancel()
        }
    }


    /**
     * Calls RingUtil.destory each time the screen leaves the foreground, not only on destroy.
     */
    override fun onPause() {
        super.onPause()
        RingUtil.destory()
    }

    override fun setJkLayoutId(): Int {
        return R.layout.activity_add_interval_alarm
    }

    /**
     * PopupWindow dismiss callback: calls RingUtil.destory and closes the dialogs too.
     */
    override fun onDismiss() {
        TTLogUtils.e("mMessageMenuPopupWindow Dismiss")
        RingUtil.destory()
        setDismiss()
    }

    companion object {


        /**
         * Shared static state: actionStart assigns it before the activity starts, and restore reads
         * it back when the process was killed. The screen edits this instance in place, so the
         * caller's object sees every change.
         */
        lateinit var alarm: Alarm

        /**
         * Static like alarm. It is replaced on each actionStart and stays null after restore, so
         * no callback runs then.
         */
        private var editAlarmInterface: EditAlarmInterface? = null

        /**
         * Sets both statics before starting the screen. The alarm id also goes into the intent so
         * restore can reload the alarm.
         */
        fun actionStart(activity: Activity, alarm: Alarm, eai: EditAlarmInterface?) {
            this.alarm = alarm
            this.editAlarmInterface = eai
            val intent = Intent(activity, AddIntervalAlarmActivity::class.java)
            intent.putExtra(Config.ALARM_ID, alarm.id)
            activity.startActivity(intent)
        }

        /** A screen recreated after the process was killed reads its alarm back by the intent's id. */
        private fun restore(intent: Intent) {
            // Reloads only when alarm was never assigned in this process. An id of 0 is used when
            // the extra is missing.
            if (!this::alarm.isInitialized) alarm = AlarmClockUtils.getAlarmOrNew(intent.getIntExtra(Config.ALARM_ID, 0))
        }
    }


}

/*
 * Lets the user pick a time, weekdays, label and vibration for one alarm, then saves it. The Alarm
 * shared through the companion object seeds the pickers and fields when the screen sets up. Every
 * picker scroll or weekday tap writes the current time and day mask back into that Alarm and
 * refreshes the countdown text from Config.scheduleNextNormalAlarm. Saving runs in order: a
 * storage permission request, an optional tip dialog, then toAddAlarm. toAddAlarm fills in the
 * remaining fields, stores the alarm, notifies the caller's EditAlarmInterface and closes the
 * screen.
 */
package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.shawnlin.numberpicker.NumberPicker
import com.umeng.analytics.MobclickAgent
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.dialog.AddAlarmTipDialog
import com.wx.alarm.ontime.dialog.AddEditAlarmTipDialog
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
import kotlinx.android.synthetic.main.dialog_add_normal_alarm.*
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * Screen for creating or editing one alarm. The edited Alarm comes in through the companion
 * object, not the Intent, so actionStart must run before this activity starts; a screen recreated
 * after the process was killed reads it back by the id actionStart put in the Intent.
 */
class AddNormalAlarmActivity : TTBaseActivity(), PopupWindow.OnDismissListener {
    /**
     * Id the alarm is saved under. For a new alarm it is chosen in initJkData but only written
     * into the alarm and Config by toAddAlarm.
     */
    private var selectId = 0
    private var selectLabel = ""
    private var selectSoundUri = ""
    private var selectSoundTitle = ""
    private var selectProgress = 0
    /**
     * Weekday bitmask when positive. 0 means no day was picked yet, and -1 or -2 are the
     * no-weekday values set by the time comparison.
     */
    private var selectDays = 0
    /**
     * Current picker values, always combined as hour * 60 + minute before they go into
     * alarm.timeInMinutes.
     */
    private var hour: Int = 0
    private var minute: Int = 0
    private var mTTEditAlarmNameDialog: TTEditAlarmNameDialog? = null
    private var addAlarmTipDialog: AddAlarmTipDialog? = null
    private var addEditAlarmTipDialog: AddEditAlarmTipDialog? = null
    private var vibrator: Vibrator? = null

    companion object {
        /**
         * Static and lateinit, set by actionStart, or by restore when the process was killed.
         * Every edit on this screen changes this shared instance in place.
         */
        lateinit var alarm: Alarm
        private var editAlarmInterface: EditAlarmInterface? = null

        /**
         * Only the alarm id travels in the Intent. The listener lives only in this static field,
         * and restore does not rebuild it, so after process death it stays null and toAddAlarm
         * skips its callback.
         */
        fun actionStart(activity: Activity, alarm: Alarm, eai: EditAlarmInterface?) {
            this.alarm = alarm
            this.editAlarmInterface = eai
            val intent = Intent(activity, AddNormalAlarmActivity::class.java)
            intent.putExtra(Config.ALARM_ID, alarm.id)
            activity.startActivity(intent)
        }

        /** A screen recreated after the process was killed reads its alarm back by the intent's id. */
        private fun restore(intent: Intent) {
            // The isInitialized check lets a live static alarm win over the Intent's id, so
            // restore only loads from storage when nothing is in memory.
            if (!this::alarm.isInitialized) alarm = AlarmClockUtils.getAlarmOrNew(intent.getIntExtra(Config.ALARM_ID, 0))
        }
    }

    override fun setJkLayoutId(): Int {
        return R.layout.dialog_add_normal_alarm
    }

    @SuppressLint("SetTextI18n")
    override fun initJkView(savedInstanceState: Bundle?) {
        // Must run first, because every line below reads the companion alarm.
        restore(intent)
        TTStatusBarUtil.setPaddingSmart(this, add_normal_alarm_top)
        TTStatusBarUtil.darkMode(this, true)
        // Splits stored minutes into picker units, e.g. 510 gives hour 8 and minute 30.
        hour = alarm.timeInMinutes / 60
        minute = alarm.timeInMinutes % 60
        // Nothing is stored on back, but edits that the pickers or day cells already wrote into
        // the shared alarm stay in that object.
        add_normal_alarm_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MobclickAgent.onEvent(this@AddNormalAlarmActivity, "Back_Alarm")
                setDismiss()
                finish()
            }
        })

        TTRxUtils.doubleClick(add_normal_alarm_explain_tip, object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                HelpNotesActivity.actionStart(this@AddNormalAlarmActivity);
            }
        })

        add_normal_alarm_picker_hours.setOnScrollListener(object: NumberPicker.OnScrollListener{
            override fun onScrollStateChange(view: NumberPicker?, scrollState: Int) {
                hour = add_normal_alarm_picker_hours.value
                minute = add_normal_alarm_picker_minutes.value

                // A value of zero or less means no weekday is selected. It becomes -1 when the
                // picked time is later than Config.getCurrentDayMinutes(), and -2 otherwise. For
                // example, 8:30 (510) against a current 480 gives -1. A positive value is a
                // weekday bitmask and is left alone.
                if (selectDays <= 0) {
                    selectDays = if (hour * 60 + minute > Config.getCurrentDayMinutes()) {
                        -1
                    } else {
                        -2
                    }
                }

                alarm.days = selectDays
                alarm.timeInMinutes = hour * 60 + minute
                add_normal_alarm_time_tip.text = "提示：距离响铃还有 " + Config.scheduleNextNormalAlarm(alarm)
            }
        })

        // Same steps as the hour listener, so a scroll on either picker reads both values and
        // recomputes the tip.
        add_normal_alarm_picker_minutes.setOnScrollListener(object : NumberPicker.OnScrollListener {
            override fun onScrollStateChange(view: NumberPicker?, scrollState: Int) {
                hour = add_normal_alarm_picker_hours.value
                minute = add_normal_alarm_picker_minutes.value

                if (selectDays <= 0) {
                    selectDays = if (hour * 60 + minute > Config.getCurrentDayMinutes()) {
                        -1
                    } else {
                        -2
                    }
                }

                alarm.days = selectDays
                alarm.timeInMinutes = hour * 60 + minute
                add_normal_alarm_time_tip.text = "提示：距离响铃还有 " + Config.scheduleNextNormalAlarm(alarm)
            }
        })

        // Opens the label dialog seeded with the current label. An empty result keeps the previous
        // label, and the name view is refreshed either way.
        TTRxUtils.doubleClick(add_normal_alarm_name, object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@AddNormalAlarmActivity, "Select_Alarm_Label")
                setDismiss()
                mTTEditAlarmNameDialog = TTEditAlarmNameDialog(this@AddNormalAlarmActivity, selectLabel)
                mTTEditAlarmNameDialog?.setOnSelectButtonListener(object : TTEditAlarmNameDialog.OnSelectButtonListener{
                    override fun sure(labelName: String?) {
                        if (!TextUtils.isEmpty(labelName)){
                            selectLabel = labelName.toString()
                        }
                        add_normal_alarm_name.text = selectLabel
                    }
                })
                mTTEditAlarmNameDialog?.show()
            }
        })

        // The new state is taken from the shown text, not from alarm.isVibrate. Without a usable
        // vibrator every tap forces vibration off.
        add_normal_alarm_shake_switch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (vibrator != null && vibrator!!.hasVibrator()) {
                    if (add_normal_alarm_shake_switch.text == "开") {
                        alarm.isVibrate = false
                        add_normal_alarm_shake_switch.text = "关"
                    } else {
                        alarm.isVibrate = true
                        add_normal_alarm_shake_switch.text = "开"
                    }
                } else {
                    alarm.isVibrate = false
                    add_normal_alarm_shake_switch.text = "关"
                }
            }
        })

        // Start of the save path: dialogs are closed, then the permission check leads to the tip
        // dialog or straight to toAddAlarm.
        TTRxUtils.doubleClick(add_normal_alarm_add, object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@AddNormalAlarmActivity, "Add_Alarm")
                setDismiss()
                checkAndRequestPermission("addAlarm")
            }
        })

        // Tapping the background only closes open dialogs.
        ll_add_normal_alarm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setDismiss()
            }

        })
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission(type: String? = null) {
        val rxPermission = RxPermissions(this)
        rxPermission
            .request(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe { granted ->
                if (granted) {
                    when (type) {
                        "addAlarm" -> {
                            initAddEditAlarmTipDialog()
                        }
                    }
                } else {
                    // On denial the save is not blocked outright. Cancel still continues to the
                    // save path, while open sends the user to this app's system settings page
                    // without saving.
                    val cancelReminderDialog = TTCancelReminderDialog(this@AddNormalAlarmActivity, "为确保闹钟正常响铃，需要您授权相应的储存权限！")
                    cancelReminderDialog.setOpenListen(object : TTCancelReminderDialog.Linsten {
                        override fun cancel() {
                            if (type == "addAlarm") {
                                initAddEditAlarmTipDialog()
                            }
                        }

                        override fun open() {
                            val intent = Intent()
                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            val uri: Uri = Uri.fromParts("package", packageName, null)
                            intent.data = uri
                            startActivity(intent)
                        }
                    })
                    cancelReminderDialog.show()
                }
            }
    }

    override fun initJkData() {
        // Seeds the pickers from the stored minutes, e.g. 1385 shows 23 and 5.
        add_normal_alarm_picker_hours.value = alarm.timeInMinutes / 60
        add_normal_alarm_picker_minutes.value = alarm.timeInMinutes % 60

        // An id of 0 marks a new alarm. The first alarm gets id 1, and later ones get
        // Config.getAlarmId() + 1. Config.getAlarmId() itself only advances when the alarm is saved in
        // toAddAlarm.
        if (alarm.id == 0) {
            // With no saved alarms the id restarts at 1, whatever counter Config still holds.
            if (AlarmClockUtils.getAlarmList().size == 0) {
                 selectId = 1
            } else {
                selectId = Config.getAlarmId() + 1
            }
            selectLabel = "闹钟$selectId"
            selectDays = 0
            //用户上一次配置信息
            val alarmLastConfig = Config.getAlarmLastConfig()
            // The last config is the alarm passed to setAlarmLastConfig in toAddAlarm, so a new
            // alarm reuses the sound and volume of the previous save.
            if (alarmLastConfig != null) {
                selectSoundTitle = alarmLastConfig.soundTitle
                selectSoundUri = alarmLastConfig.soundUri
                selectProgress = alarmLastConfig.volume
            } else {
                selectSoundTitle = alarm.soundTitle
                selectSoundUri = alarm.soundUri
                selectProgress = alarm.volume
            }
        } else {
            // An existing alarm keeps its own id, days, label, sound and volume.
            selectId = alarm.id
            selectDays = alarm.days
            selectLabel = alarm.label
            selectSoundTitle = alarm.soundTitle
            selectSoundUri = alarm.soundUri
            selectProgress = alarm.volume
            add_normal_alarm_shake_switch.text = if (alarm.isVibrate) {
                "开"
            } else {
                "关"
            }
        }

        // This runs after the branch above: the switch keeps the alarm's vibrate setting, and is
        // forced off only when the device has no vibrator.
        initAlarmShakeSwitch()

        // Same normalisation as in the listeners: a new alarm starts at 0 and ends as -1 or -2
        // depending on the picked time against Config.getCurrentDayMinutes().
        if (selectDays <= 0) {
            selectDays = if (hour * 60 + minute > Config.getCurrentDayMinutes()) {
                -1
            } else {
                -2
            }
        }

        alarm.days = selectDays
        alarm.timeInMinutes = hour * 60 + minute
        // Writes days and time into the alarm before asking Config.scheduleNextNormalAlarm for the
        // countdown text.
        add_normal_alarm_time_tip.text = "提示：距离响铃还有 " + Config.scheduleNextNormalAlarm(alarm)
        add_normal_alarm_name.text = selectLabel
        initDays()
    }

    private fun initAlarmShakeSwitch() {
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator?
        if (vibrator != null && vibrator!!.hasVibrator()) {
            add_normal_alarm_shake_switch.text = if (alarm.isVibrate) "开" else "关"
        } else {
            alarm.isVibrate = false
            add_normal_alarm_shake_switch.text = "关"
        }
    }
    /**
     * Builds one clickable cell per weekday and appends it to add_normal_alarm_days_holder. A
     * second call would add a second row.
     */
    private fun initDays() {
        var days = Config.getWeekDays()
        Log.e("alarm day", days.toString())

        // Config.getWeekDays() needs at least seven entries. Day d maps to bit 2^d, so day 0 is 1 and
        // day 6 is 64. A mask of 5 selects days 0 and 2.
        for (day in listOf(0,1,2,3,4,5,6)) {
            val pow = Math.pow(2.0, day.toDouble()).toInt()
            Log.e("alarm pow", pow.toString())
            // Inflated with attachToRoot false and added by addView at the end of the loop, so
            // each cell's listener is set before it joins the holder.
            val dayText = layoutInflater.inflate(R.layout.day, add_normal_alarm_days_holder, false) as TextView
            Log.e("alarm dayText", days[day])
            dayText.text = days[day]
            // The selectDays > 0 test matters: -1 has every bit set and -2 all but bit 0, so
            // without it the no-weekday values would show days as selected.
            var check : Boolean = selectDays > 0 && selectDays and pow != 0
            Log.e("alarm check", check.toString())
            dayText.background = Config.getProperDayDrawable(this@AddNormalAlarmActivity, check)
            dayText.setTextColor(
                if (check) {
                    this@AddNormalAlarmActivity.resources.getColor(R.color.colorSelectedDayText)
                } else {
                    this@AddNormalAlarmActivity.resources.getColor(R.color.colorUnselectedDayText)
                }
            )
            dayText.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Clears -1 or -2 before the bit test for the same reason, so the first tap on
                    // a no-weekday alarm selects just that day.
                    if (selectDays < 0) {
                        selectDays = 0
                    }
                    // check is true when the bit was clear, so the tap sets it through
                    // Config.addBit and draws the cell selected, and clears it otherwise.
                    val check = selectDays and pow == 0
                    if (check) {
                        selectDays = Config.addBit(selectDays, pow)
                    } else {
                        selectDays = Config.removeBit(selectDays, pow)
                    }
                    dayText.background = Config.getProperDayDrawable(this@AddNormalAlarmActivity, check)
                    dayText.setTextColor(
                        if (check) {
                            this@AddNormalAlarmActivity.resources.getColor(R.color.colorSelectedDayText)
                        } else {
                            this@AddNormalAlarmActivity.resources.getColor(R.color.colorUnselectedDayText)
                        }
                    )
                    // Unselecting the last day brings the mask back to 0, which is turned into -1
                    // or -2 again here.
                    if (selectDays <= 0) {
                        selectDays = if (hour * 60 + minute > Config.getCurrentDayMinutes()) {
                            -1
                        } else {
                            -2
                        }
                    }

                    alarm.days = selectDays
                    alarm.timeInMinutes = hour * 60 + minute
                    add_normal_alarm_time_tip.text = "提示：距离响铃还有 " + Config.scheduleNextNormalAlarm(alarm)
                }

            })
            add_normal_alarm_days_holder.addView(dayText)
        }
    }

    /**
     * Closes the label and tip dialogs if they exist. Called before opening another dialog and
     * when leaving.
     */
    fun setDismiss() {
        mTTEditAlarmNameDialog?.dismiss()
        addEditAlarmTipDialog?.dismiss()
    }

    private fun toAddAlarm() {
        // Recomputed here because hour and minute may have changed since the last normalisation.
        if (selectDays <= 0) {
            selectDays = if (hour * 60 + minute > Config.getCurrentDayMinutes()) {
                -1
            } else {
                -2
            }
        }

        // Only a new alarm advances the stored counter, e.g. with Config.getAlarmId() at 3 the new
        // alarm gets 4 and the counter becomes 4.
        if (alarm.id == 0) {
            Config.setAlarmId(selectId)
        }
        alarm.id = selectId
        alarm.timeInMinutes = hour * 60 + minute
        alarm.days = selectDays
        // Saving always enables the alarm, even if an edited alarm was off before.
        alarm.enabled = true
        alarm.label = selectLabel
        alarm.soundTitle = selectSoundTitle
        alarm.soundUri = selectSoundUri
        alarm.volume = selectProgress
        alarm.type = 1
        TTLogUtils.e("alarm $alarm")
        // Stored as the defaults for the next new alarm, then written through insertAlarm. The
        // listener gets "add_alarm" for both new and edited alarms.
        Config.setAlarmLastConfig(alarm)
        AlarmClockUtils.insertAlarm(alarm)
        editAlarmInterface?.edit("add_alarm")
        finish()
    }

    /**
     * Stops any ringing through RingUtil and cancels vibration when the screen goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        RingUtil.destory()
        if (vibrator != null) {
            vibrator!!.cancel()
        }
    }

    fun initAddEditAlarmTipDialog() {
        // An empty stored flag shows the tip dialog, where only sure saves. Any non-empty value
        // skips the dialog and saves at once.
        if (TextUtils.isEmpty(TTMmkvUtil.getString("ddnz_alarm_tip_switch"))) {
            addEditAlarmTipDialog = AddEditAlarmTipDialog(
                this,  selectLabel)
            addEditAlarmTipDialog?.setOnSelectButtonListener(object: AddEditAlarmTipDialog.OnSelectButtonListener {
                override fun sure() {
                    toAddAlarm()
                }

                // Opens the help screen without saving.
                override fun setting() {
                    HelpNotesActivity.actionStart(this@AddNormalAlarmActivity)
                }
            })
            addEditAlarmTipDialog?.show()
        } else {
            toAddAlarm()
        }
    }

    /**
     * Called when a PopupWindow using this activity as its listener closes: it stops the ring and
     * closes both dialogs.
     */
    override fun onDismiss() {
        TTLogUtils.e("mMessageMenuPopupWindow Dismiss")
        RingUtil.destory()
        setDismiss()
    }

    /**
     * Stops playback whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        RingUtil.destory()
    }
}

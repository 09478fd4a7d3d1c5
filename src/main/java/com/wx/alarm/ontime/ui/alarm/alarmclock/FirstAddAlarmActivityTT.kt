/*
 * Walks the user through creating a first alarm. initJkData builds a default Alarm, and the circle
 * picker, the time dialog and the weekday toggles each write into that one instance. A tap on the
 * screen overlay unlocks editing. The add button requests storage permissions, then toAddAlarm
 * saves and schedules the alarm and closes the screen. The later button closes it without saving
 * anything.
 */
package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.umeng.analytics.MobclickAgent
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.dialog.TTCancelReminderDialog
import com.wx.alarm.ontime.dialog.TTNeedPermissionDialog
import com.wx.alarm.ontime.dialog.TTTimeSelectHourDialog
import com.wx.alarm.ontime.ttalarmclock.widget.CirclePicker
import com.wx.alarm.ontime.ui.alarm.alarmclock.bean.Alarm
import com.wx.alarm.ontime.ui.alarm.util.AlarmClockUtils
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.alarm.util.TimeUtils
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.ui.mine.ProtectActivityTT
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTStatusBarUtil

import com.tbruyelle.rxpermissions2.RxPermissions
import app.ui.launch.internal.ActivityLauncher
import kotlin.math.pow

class FirstAddAlarmActivityTT : TTBaseActivity() {

    /**
     * A single mutable alarm that every handler edits in place. It is lateinit, so initJkData must
     * assign it before any click handler, initAngle callback or toAddAlarm reads it.
     */
    private lateinit var alarm: Alarm
    /**
     * Each tap on the time row builds a new dialog and replaces this reference.
     */
    private var mTTTimeSelectHourDialog: TTTimeSelectHourDialog? = null
    /**
     * One-way flag: once the first overlay tap sets it, that branch never runs again, and its true
     * value is what enables touch on the picker.
     */
    private var isClickScreen = false
    override fun setJkLayoutId(): Int {
        return R.layout.activity_add_alarm_tt
    }

    override fun initJkView(savedInstanceState: Bundle?) {
        MobclickAgent.onEvent(this, "Guide")
        TTStatusBarUtil.setPaddingSmart(this, findViewById(R.id.tv_title2))
        TTStatusBarUtil.darkMode(this, true)
        TTRxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_selected_time), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                // The dialog opens at the alarm's current minutes. sure() returns a minute count
                // that is split for initAngle, so 450 gives hour 7 and minute 30.
                mTTTimeSelectHourDialog = TTTimeSelectHourDialog(this@FirstAddAlarmActivityTT, alarm.timeInMinutes)
                mTTTimeSelectHourDialog?.setOnSelectButtonListener(object : TTTimeSelectHourDialog.OnSelectButtonListener {
                    override fun sure(min: Int) {
                        initAngle(min / 60, min % 60)
                    }
                })
                mTTTimeSelectHourDialog?.show()
            }
        })

        TTRxUtils.doubleClick(findViewById<TextView>(R.id.tv_later), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })
        TTRxUtils.doubleClick(findViewById<TextView>(R.id.tv_add), object : TTRxUtils.OnEvent {
            override fun onEventClick() {

                checkAndRequestPermission()
            }

        })
        // This permission dialog is shown on every initJkView. Only its open action is handled,
        // and that launches ProtectActivityTT.
        var needPermissionDialog = TTNeedPermissionDialog(this)
        needPermissionDialog.setOnSelectButtonListener(object : TTNeedPermissionDialog.OnSelectButtonListener {
            override fun open() {
                ActivityLauncher.startActivity(
                    this@FirstAddAlarmActivityTT,
                    ProtectActivityTT::class.java
                )
            }

        })
        needPermissionDialog.show()

        // The first tap reveals the hour, minute and weekday editors, hides the guide images and
        // the overlay itself, and switches the page background.
        findViewById<ImageView>(R.id.iv_screen).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isClickScreen) {
                    isClickScreen = true
                    findViewById<TextView>(R.id.tv_title2).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_title3).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_title1).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_hour).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_colon).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_minute).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_week_time).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_time_guide).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.edit_alarm_days_holder).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_add_alarm).setBackgroundColor(resources.getColor(R.color.color_3c4157))
                    findViewById<ImageView>(R.id.iv_week_guide).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_guide_time).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_screen).visibility = View.GONE
                    findViewById<CirclePicker>(R.id.timer).setTouchEnabled(isClickScreen)
                    findViewById<TextView>(R.id.tv_guide_status).setText("滑动圆圈或点击数字设置闹钟")
                    findViewById<TextView>(R.id.tv_guide_status).setTextColor(Color.parseColor("#999999"));//设置字体颜色为灰色

                }
            }

        })

    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        val rxPermissions = RxPermissions(this)
        // Both storage permissions are requested together, and the single boolean is true only
        // when all are granted. On denial, cancel still saves the alarm. Open only sends the user
        // to the app's system settings page, leaving this screen unsaved and still open.
        rxPermissions.request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
        ).subscribe { granted: Boolean ->
            if (granted) {
                toAddAlarm()
            } else {
                val dialog = TTCancelReminderDialog(
                    this,
                    "为确保闹钟正常响铃，需要您授权相应的储存权限！"
                )
                dialog.setOpenListen(object : TTCancelReminderDialog.Linsten {
                    override fun cancel() {
                        toAddAlarm()
                    }

                    override fun open() {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri: Uri = Uri.fromParts("package", packageName, null)
                        intent.data = uri
                        startActivity(intent)

                    }

                })
                dialog.show()

            }
        }
    }

    override fun initJkData() {
        // The default alarm always gets id 1 and a fixed label. Days start at 31, the value the
        // comment in initDays explains.
        alarm = Config.createNewAlarm()
        alarm.id = 1
        alarm.label = "闹钟1"
        alarm.days = 31
        // The stored minutes are split for the picker, so 480 becomes hour 8 and minute 0.
        initAngle(alarm.timeInMinutes / 60, alarm.timeInMinutes % 60)
        initDays()
    }

    /**
     * Converts hour and minute to a picker angle through TimeUtils. The listener is registered
     * again on every call, replacing the previous one. Both the initial and the end-of-drag
     * callbacks go through initTime, which is the only path here that updates the alarm's time.
     * Cancel is ignored.
     */
    fun initAngle(hour: Int, minute: Int) {
        val angle = TimeUtils.getFloatAngle(hour, minute)
        findViewById<CirclePicker>(R.id.timer).setInitialTime(angle)
        findViewById<CirclePicker>(R.id.timer).setOnTimerChangeListener(object : CirclePicker.OnTimerChangeListener {
            override fun onTimeInitail(angle: Float) {
                initTime(angle);
            }

            override fun endTimeChanged(angle: Float) {
                initTime(angle, true);
            }

            override fun eventCancel() {

            }

        })

    }

    /**
     * Inflates one TextView per weekday into the holder and reads entries 0 to 6, so
     * Config.getWeekDays() must supply at least seven. The per-day bit pow runs 1, 2, 4 … 64.
     */
    private fun initDays() {
        val days = Config.getWeekDays()
        Log.e("alarm day", days.toString())
        for (i in 0..6) {
            val pow = 2.0.pow(i.toDouble()).toInt()
            Log.e("alarm pow", pow.toString())

            val dayText = layoutInflater
                .inflate(R.layout.item_alarm_day, findViewById(R.id.edit_alarm_days_holder), false) as TextView
            Log.e("alarm dayText", days[i])

            dayText.text = days[i]
            // Days are a bitmask where entry i of Config.getWeekDays() uses bit 2^i. The initial value
            // 31 (1+2+4+8+16) checks the first five entries. A negative, one-shot value shows
            // every day unchecked.
            val check = if (alarm.days > 0) alarm.days and pow != 0 else false
            Log.e("alarm check", check.toString())

            dayText.background = Config.getProperDayDrawable(this, check)
            dayText.setTextColor(if (check) resources.getColor(R.color.color_fff7f8fa) else resources.getColor(R.color.color_e8eaf0))
            // A negative one-shot value is first reset to 0 so the bit test works on a plain mask.
            // on is true when the bit is currently clear, so each click toggles it. For example,
            // with days 31 the sixth entry (pow 32) is clear, so addBit is called. The styling
            // then follows the new state.
            dayText.setOnClickListener {
                if (alarm.days < 0) {
                    alarm.days = 0
                }
                val on = alarm.days and pow == 0
                if (on) {
                    alarm.days = Config.addBit(alarm.days, pow)
                } else {
                    alarm.days = Config.removeBit(alarm.days, pow)
                }
                dayText.background = Config.getProperDayDrawable(this, on)
                dayText.setTextColor(if (on) resources.getColor(R.color.color_fff7f8fa) else resources.getColor(R.color.color_e8eaf0))
            }
            findViewById<LinearLayout>(R.id.edit_alarm_days_holder).addView(dayText)
        }
    }

    /**
     * Expects TimeUtils to return an "H:M" string whose two parts parse as integers. isEnd is
     * passed through for the end-of-drag case.
     */
    private fun initTime(angle: Float, isEnd: Boolean = false) {
        var time = TimeUtils.getAngleToTime(angle, isEnd)

        var timearray = time.split(":")
        var hour = timearray[0].toInt()
        var min = timearray[1].toInt()

        // Both fields are zero-padded. "7:5" shows 07 and 05, tv_week_time gets "07:05", and
        // timeInMinutes becomes 425.
        findViewById<TextView>(R.id.tv_hour).setText(if (hour < 10) "0${hour}" else "$hour")
        findViewById<TextView>(R.id.tv_minute).setText(if (min < 10) "0${min}" else "$min")
        findViewById<TextView>(R.id.tv_week_time).setText(String.format("%02d:%02d", hour, min))
        alarm.timeInMinutes = hour * 60 + min
    }

    /**
     * 处理添加闹铃的逻辑
     */
    fun toAddAlarm() {
        // Days at or below zero, either after every weekday is toggled off or when still negative,
        // mean a one-shot alarm. It becomes -1 when the alarm's minutes are later than
        // Config.getCurrentDayMinutes(), otherwise -2. For example, 480 against a current 600
        // gives -2.
        if (alarm.days <= 0) { // 单次
            alarm.days =
                if (alarm.timeInMinutes > Config.getCurrentDayMinutes()) -1 else -2
        }
        // The id, the enabled flag and the last-config copy are all set before the insert, so
        // every one of them reflects the saved alarm. The saved alarm is then armed.
        Config.setAlarmId(alarm.id)
        alarm.enabled = true
        Config.setAlarmLastConfig(alarm)
        AlarmClockUtils.insertAlarm(alarm)
        Config.scheduleNextNormalAlarm(alarm, false)
        // Closes the screen immediately after scheduling, returning to the activity that called
        // actionStart.
        finish()
    }

    companion object {
        /**
         * Starts this screen for a result under the caller's requestCode. No extras are passed, so
         * the screen always starts from a new default alarm.
         */
        fun actionStart(activity: Activity,requestCode:Int) {
            activity.startActivityForResult(Intent(activity, FirstAddAlarmActivityTT::class.java), requestCode)
        }
    }
}

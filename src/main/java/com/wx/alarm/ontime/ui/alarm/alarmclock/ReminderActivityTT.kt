package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.alarm.alarmclock.bean.Alarm
import com.wx.alarm.ontime.ui.alarm.util.AlarmClockUtils
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.alarm.util.RingUtil
import com.wx.alarm.ontime.ui.base.TTBaseActivity

/**
 * The ringing screen AlarmReceiver starts with extra "alarm_id". It shows the alarm's time and
 * label and plays its sound. When it rings, a one-shot alarm is switched off and a repeating one is
 * armed for its next time; snooze arms it again in delayTimeInMinutes instead, dismiss just stops.
 */
class ReminderActivityTT : TTBaseActivity() {

    private var alarm: Alarm? = null
    private var vibrator: Vibrator? = null

    override fun setJkLayoutId(): Int {
        return R.layout.activity_reminder_tt
    }

    override fun initJkView(savedInstanceState: Bundle?) {
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        // 深色 (Config.style 1) shows the screen on black; 经典 keeps the layout's colours.
        if (Config.style == 1) {
            findViewById<View>(R.id.reminder_root).setBackgroundResource(R.color.color_black)
        }
        findViewById<TextView>(R.id.reminder_dismiss).setOnClickListener { finish() }
        findViewById<TextView>(R.id.reminder_snooze).setOnClickListener {
            alarm?.let { Config.setupAlarmClock(it, it.delayTimeInMinutes * 60) }
            finish()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initJkData() {
        val id = intent.getIntExtra(Config.ALARM_ID, -1)
        val ringing = AlarmClockUtils.getAlarmList().firstOrNull { it.id == id }
        if (ringing == null) {
            finish()
            return
        }
        alarm = ringing
        findViewById<TextView>(R.id.reminder_time).text =
            String.format("%02d:%02d", ringing.timeInMinutes / 60 % 24, ringing.timeInMinutes % 60)
        findViewById<TextView>(R.id.reminder_label).text = ringing.label
        findViewById<TextView>(R.id.reminder_snooze).text = "${ringing.delayTimeInMinutes}分钟后再响"

        // 耳机勿扰: with the mode on and a headset in, the ring plays as media, heard in the headset only.
        val audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val headset = Config.earphone == 1 && (audio.isWiredHeadsetOn || audio.isBluetoothA2dpOn)
        RingUtil.play(ringing.soundUri, if (headset) AudioAttributes.USAGE_MEDIA else AudioAttributes.USAGE_ALARM)
        RingUtil.setVolume(ringing.volume)
        if (ringing.isVibrate) {
            vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
            vibrator?.vibrate(longArrayOf(0, 800, 800), 0)
        }

        if (isRepeating(ringing)) {
            if (ringing.type == 1) {
                Config.scheduleNextNormalAlarm(ringing, false)
            } else {
                Config.scheduleNextIntervalAlarm(ringing, false)
            }
        } else {
            ringing.isEnabled = false
            AlarmClockUtils.updateAlarm(ringing)
        }
    }

    /**
     * A normal alarm repeats on its weekdays (days > 0; -1 and -2 ring once), an interval alarm
     * when any part of its interval is set.
     */
    private fun isRepeating(alarm: Alarm): Boolean {
        return if (alarm.type == 1) {
            alarm.days > 0
        } else {
            alarm.delayTimeMonth > 0 || alarm.delayTimeDay > 0 || alarm.delayTimeHour > 0 || alarm.delayTimeMinutes > 0
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RingUtil.destory()
        vibrator?.cancel()
    }
}

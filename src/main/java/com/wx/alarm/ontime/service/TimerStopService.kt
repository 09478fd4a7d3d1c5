/*
 * Runs a countdown timer driven by TimerState events on EventBus and reports its progress back on
 * the same bus. A Start event sets an absolute end time on the elapsedRealtime clock and schedules
 * the tick runnable. Each tick recomputes the whole seconds left, posts Running and refreshes a
 * foreground notification, until zero calls finish, which rings once and shows a separate
 * notification. Pause, Idle and the end each cancel the tick and leave the foreground state. Every
 * subscriber and the tick run on the main thread, so endAt and player are never touched from two
 * threads at once.
 */
package com.wx.alarm.ontime.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock

import androidx.core.app.NotificationCompat

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.alarm.timer.TimerActivity
import com.wx.alarm.ontime.ui.alarm.timer.bean.TimerState
import com.wx.alarm.ontime.ui.alarm.util.Config

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.Locale

/**
 * The countdown engine of TimerActivity, which starts it. It answers the TimerState requests
 * posted on EventBus (Start, Pause, Idle, Finished): it counts down each second, keeps
 * Config.timerState, posts Running / Paused / Finish, and at zero rings and notifies. While a
 * countdown runs it is a foreground service, so it goes on counting when the screen is closed.
 */
class TimerStopService : Service() {

    /**
     * Bound to the main looper so the tick runs on the same thread as the MAIN-mode subscribers.
     */
    private val handler = Handler(Looper.getMainLooper())
    /** elapsedRealtime at which the running countdown reaches zero. */
    private var endAt = 0L
    private var player: MediaPlayer? = null

    private val tick = object : Runnable {
        override fun run() {
            // Time left is measured against elapsedRealtime, which keeps counting in deep sleep,
            // so a late tick shows less time instead of pushing back the end.
            val left = endAt - SystemClock.elapsedRealtime()
            if (left <= 0) {
                finish()
            } else {
                // Rounds up to whole seconds: 4001 ms shows 5 and exactly 4000 ms shows 4.
                running(((left + 999) / 1000).toInt())
                // Waits until the next whole-second boundary: with 4300 ms left it waits 300 ms,
                // when 4000 remain and the display turns to 4; on an exact boundary it waits a
                // full second.
                handler.postDelayed(this, if (left % 1000 == 0L) 1000 else left % 1000)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Needed for the @Subscribe handlers to receive events, and matched by the unregister in
        // onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Drops any pending tick so it cannot run after destruction, and releases a player that
        // may still be ringing.
        handler.removeCallbacks(tick)
        stopRing()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerState.Start) {
        // A restart silences a previous ring, hides the finish notification and removes any
        // pending tick, so two tick loops never run together.
        stopRing()
        Config.hideNotification(Config.TIMER_NOTIF_ID)
        Config.timerEnd = false
        handler.removeCallbacks(tick)
        // event.tick is in seconds, so 90 sets the end 90000 ms from now.
        endAt = SystemClock.elapsedRealtime() + event.tick * 1000L
        // Shows the full count and enters the foreground at once; the first recomputation follows
        // one second later.
        running(event.tick)
        handler.postDelayed(tick, 1000)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerState.Pause) {
        // The remaining seconds come from the event, not from endAt, so resuming needs a new Start
        // carrying that count.
        handler.removeCallbacks(tick)
        // Passing true also removes the running notification.
        stopForeground(true)
        val state = TimerState.Paused(event.tick)
        Config.timerState = state
        EventBus.getDefault().post(state)
    }

    /** Stop: TimerActivity resets its own views on the Idle it posts. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerState.Idle) {
        handler.removeCallbacks(tick)
        stopForeground(true)
        stopRing()
        // Unlike Pause, nothing is posted back.
        Config.timerState = TimerState.Idle
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerState.Finished) {
        // Only records the state; it does not stop the tick or ring.
        Config.timerState = TimerState.Finished
    }

    private fun running(tick: Int) {
        val state = TimerState.Running(tick)
        Config.timerState = state
        // Called on every tick with the same id, which replaces the notification text; 125 seconds
        // shows 02:05, and Locale.ROOT keeps ASCII digits.
        startForeground(Config.TIMER_RUNNING_NOTIF_ID,
            notification(String.format(Locale.ROOT, "剩余 %02d:%02d", tick / 60, tick % 60), true))
        EventBus.getDefault().post(state)
    }

    private fun finish() {
        handler.removeCallbacks(tick)
        stopForeground(true)
        // Finished is what a later start reads; the end flag makes TimerActivity reset when opened
        Config.timerState = TimerState.Finished
        Config.timerEnd = true
        ring()
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Uses a different id from the running notification, so stopForeground does not remove it;
        // the next Start hides it.
        nm.notify(Config.TIMER_NOTIF_ID, notification("计时结束", false))
        EventBus.getDefault().post(TimerState.Finish)
    }

    private fun notification(text: String, ongoing: Boolean): android.app.Notification {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel has no sound of its own, so any audible alert comes only from ring.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "计时器", NotificationManager.IMPORTANCE_DEFAULT)
                    .apply { setSound(null, null) })
        }
        val open = PendingIntent.getActivity(this, Config.TIMER_NOTIF_ID,
            Intent(this, TimerActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setContentTitle("计时器")
            .setContentText(text)
            .setContentIntent(open)
            .setOngoing(ongoing)
            .setOnlyAlertOnce(true)
            .setAutoCancel(!ongoing)
            .build()
    }

    /** Plays the default alarm sound once. */
    private fun ring() {
        stopRing()
        val mediaPlayer = MediaPlayer()
        // Stored before setup so that the catch block can release it through stopRing.
        player = mediaPlayer
        try {
            mediaPlayer.setAudioAttributes(AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build())
            mediaPlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
            // Releases the player after a single play.
            mediaPlayer.setOnCompletionListener { stopRing() }
            mediaPlayer.prepare()
            mediaPlayer.start()
        } catch (e: Exception) {
            // no alarm sound on this device: the notification still tells
            stopRing()
        }
    }

    private fun stopRing() {
        // Does nothing when no player exists, so it can be called any number of times.
        player?.release()
        player = null
    }

    companion object {
        private const val CHANNEL_ID = "Timer"
    }
}

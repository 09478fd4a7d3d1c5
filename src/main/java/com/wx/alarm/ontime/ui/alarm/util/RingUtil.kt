package com.wx.alarm.ontime.ui.alarm.util

import android.app.Activity
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.util.Log
import com.wx.alarm.ontime.ttapp.TTMyApplication
import com.wx.alarm.ontime.ui.alarm.alarmclock.bean.AlarmSound

/**
 * Plays one ring at a time (a system sound's uri, a file or a web address) with one MediaPlayer,
 * and lists the system alarm sounds.
 */
object RingUtil {
    private var mediaPlayer: MediaPlayer? = null
    private var volume = 1f

    /** Stops what is playing and plays the ring at uri, over and over, for the given audio use. */
    fun play(uri: String?, usage: Int = AudioAttributes.USAGE_ALARM) {
        destory()
        if (uri.isNullOrEmpty()) {
            return
        }
        val player = MediaPlayer()
        mediaPlayer = player
        try {
            player.setAudioAttributes(
                AudioAttributes.Builder().setUsage(usage)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            )
            player.setDataSource(TTMyApplication.CONTEXT, Uri.parse(uri))
            player.isLooping = true
            player.setVolume(volume, volume)
            player.setOnPreparedListener { if (mediaPlayer === it) it.start() }
            player.prepareAsync()
        } catch (e: Exception) {
            Log.e("RingUtil", "ring $uri can't play", e)
            destory()
        }
    }

    fun isPlaying(): Boolean = try {
        mediaPlayer?.isPlaying == true
    } catch (e: IllegalStateException) {
        false
    }

    fun pause() {
        if (isPlaying()) {
            mediaPlayer?.pause()
        }
    }

    /** Volume from 0 to 100, for what plays now and what plays next. */
    fun setVolume(progress: Int) {
        volume = progress.coerceIn(0, 100) / 100f
        mediaPlayer?.setVolume(volume, volume)
    }

    /** Stops and releases the player. */
    fun destory() {
        val player = mediaPlayer ?: return
        mediaPlayer = null
        try {
            if (player.isPlaying) {
                player.stop()
            }
        } catch (e: IllegalStateException) {
        }
        player.release()
    }

    /** Hands the system's alarm sounds to callback. */
    fun getAlarmSounds(activity: Activity, callback: (ArrayList<AlarmSound>) -> Unit) {
        val sounds = ArrayList<AlarmSound>()
        val manager = RingtoneManager(activity)
        manager.setType(RingtoneManager.TYPE_ALARM)
        val cursor = manager.cursor
        while (cursor != null && cursor.moveToNext()) {
            val position = cursor.position
            sounds.add(
                AlarmSound(
                    cursor.getInt(RingtoneManager.ID_COLUMN_INDEX),
                    cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX),
                    manager.getRingtoneUri(position).toString()
                )
            )
        }
        callback(sounds)
    }
}

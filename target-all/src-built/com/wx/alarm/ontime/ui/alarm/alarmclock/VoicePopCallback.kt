package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.alarm.util.RingUtil
import com.wx.alarm.ontime.ui.alarm.view.CommonPoPWindow

class VoicePopCallback(private val activity : AddAlarmActivityTT) : CommonPoPWindow.PopCallback {
    override fun getPopWindowChildView(view: View?) {
        //通过View找出ChildView里具体的控件
        val seekBar: SeekBar? = view?.findViewById(R.id.sb_voice)

        val tvVolume: TextView? = view?.findViewById(R.id.tv_volume)


        // Set before the listener is attached, so opening the popup at the saved level does not
        // start playback.
        seekBar?.progress = activity.selectProgress
        tvVolume?.text = "${activity.selectProgress}%"

        //SeekBar的回调的监听
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                activity.selectProgress = progress
                tvVolume?.text = "$progress%"
                // Keeps the activity's volume label in step with the popup.
                activity.findViewById<TextView>(R.id.tv_alarm_voice).text = "$progress%"
                // Dragging previews the sound: it changes the volume if already playing, otherwise
                // it starts the selected ring.
                if (RingUtil.isPlaying()){
                    RingUtil.setVolume(progress)
                }else{
                    RingUtil.play(activity.selectSoundUri)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
    }

}

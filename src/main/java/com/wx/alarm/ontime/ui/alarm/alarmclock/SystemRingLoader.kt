/*
 * Builds the system-ringtone list once a list of AlarmSound arrives. The platform's default alarm
 * URI comes first, then the delivered sounds, and the adapter shows them with selectSoundUri
 * marked. Each tap selects, labels and plays or pauses an item, then stores its title, URI and
 * position in the activity.
 */
package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.media.RingtoneManager
import android.widget.TextView
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.alarm.alarmclock.bean.AlarmSound
import com.wx.alarm.ontime.ui.alarm.util.RingUtil
import com.wx.alarm.ontime.util.TTLogUtils

class SystemRingLoader(private val activity: AddAlarmActivityTT) : (ArrayList<AlarmSound>) -> Unit{
    override fun invoke(alarmSounds: ArrayList<AlarmSound>) {
        // The entry is appended, not replaced, so it sits at position 0 only when
        // systemAlarmSounds starts empty. The tap handler indexes this same list.
        activity.systemAlarmSounds.add(AlarmSound(
                0, "默认铃声", RingtoneManager.getDefaultUri(
                RingtoneManager.TYPE_ALARM).toString()))
        activity.systemAlarmSounds.addAll(alarmSounds)
        activity.TTSystemRingAdapter?.setNewInstance(activity.systemAlarmSounds)

        activity.TTSystemRingAdapter?.setSelectRing(activity.selectSoundUri)

        activity.TTSystemRingAdapter?.setOnItemClickListener { adapter, view, position ->
            activity.TTSystemRingAdapter?.setSelectRing(activity.systemAlarmSounds[position].uri)
            TTLogUtils.e("system ring "+activity.systemAlarmSounds[position].uri)
            activity.findViewById<TextView>(R.id.tv_alarm_ring).text = activity.systemAlarmSounds[position].title
            // mSystemPosition still holds the previous tap here, so tapping the playing item again
            // pauses it, while any other item starts playing.
            if (RingUtil.isPlaying() && activity.mSystemPosition== position){
                RingUtil.pause()
            }else{
                RingUtil.play(activity.systemAlarmSounds[position].uri)
            }
            activity.selectSoundTitle =  activity.systemAlarmSounds[position].title
            activity.selectSoundUri =  activity.systemAlarmSounds[position].uri
            activity.mSystemPosition = position
        }
    }
}

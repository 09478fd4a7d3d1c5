/*
 * Handles taps in the ring list: it toggles playback through RingUtil and sets each TTColumnList
 * item's playing flag to match before refreshing the adapter. activity.mPosition stores the last
 * tapped index so a second tap on the same item can be detected.
 */
package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.wx.alarm.ontime.ui.alarm.util.RingUtil

class RingItemClickListener(val activity: AddAlarmActivityTT) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Tapping the item that is already playing pauses it; otherwise the tapped ring starts playing
        if (RingUtil.isPlaying() && activity.mPosition == position) {
            RingUtil.pause()
            activity.TTColumnList.forEach {
                it.playing = false
            }
            activity.TTDownloadRingAdapter?.notifyDataSetChanged()

        } else {
            RingUtil.play(activity.TTColumnList[position].audiourl)
            activity.TTColumnList.forEach {
                // Items whose id equals the tapped item's id are flagged as playing, and every
                // other item is cleared.
                it.playing = it.id == activity.TTColumnList[position].id
            }
            activity.TTDownloadRingAdapter?.notifyDataSetChanged()
        }

        activity.mPosition = position

    }
}

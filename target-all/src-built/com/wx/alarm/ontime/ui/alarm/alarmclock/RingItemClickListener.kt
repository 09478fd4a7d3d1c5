package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.view.View
import com.wx.alarm.ontime.ui.alarm.util.RingUtil
import thirdparty.listadapter.adapter.core.base.ItemAdapter
import thirdparty.listadapter.adapter.core.base.listener.ItemClickListener

class RingItemClickListener(val outer: RingListCallbacks) : ItemClickListener {
    override fun onItemClick(adapter: ItemAdapter<*, *>, view: View, position: Int) {
        // Tapping the item that is already playing pauses it; otherwise the tapped ring starts playing
        if (RingUtil.isPlaying() && outer.activity.mPosition == position) {
            RingUtil.pause()
            outer.activity.TTColumnList.forEach {
                it.playing = false
            }
            com.wx.alarm.ontime.adapter.TTDownloadRingAdapter?.notifyDataSetChanged()

        } else {
            // Matching by id marks every row with the tapped id as playing and clears all others.
            RingUtil.play(outer.activity.TTColumnList[position].audiourl)
            outer.activity.TTColumnList.forEach {
                it.playing = it.id == outer.activity.TTColumnList[position].id
            }
            com.wx.alarm.ontime.adapter.TTDownloadRingAdapter?.notifyDataSetChanged()
        }

        // Stored in both branches, so a second tap on the same row counts as a pause.
        outer.activity.mPosition = position

    }
}

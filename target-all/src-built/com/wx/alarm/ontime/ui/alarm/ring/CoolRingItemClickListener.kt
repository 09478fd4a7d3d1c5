package com.wx.alarm.ontime.ui.alarm.ring

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

// Toggles playback of the clicked audio item and marks it as playing
class CoolRingItemClickListener(private val activity: CoolRingActivityTT) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        with(activity) {
            // A second click on the item already playing pauses it. Any other click starts the
            // clicked item.
            if (isPlaying && mPosition == position) {
                pause()
                TTColumnList.forEach { bean -> bean.isPlaying = false }
                TTColumnListAdapter?.notifyDataSetChanged()
            } else {
                type = 0
                play(TTColumnList[position].audiourl)
                // Matching is by id, so every entry that shares that id is flagged as playing.
                TTColumnList.forEach { bean ->
                    bean.isPlaying = bean.id == TTColumnList[position].id
                }
                TTColumnListAdapter?.notifyDataSetChanged()
            }
            // This is set on both paths, so the next click is compared against this position.
            mPosition = position
        }
    }
}

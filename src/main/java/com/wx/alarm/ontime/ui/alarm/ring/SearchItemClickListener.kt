/*
 * Toggles preview playback for a tapped search result: tapping the row that is playing pauses it
 * and clears every playing flag, while any other tap plays that row's audio, marks rows with its
 * id as playing and clears the column list's flags.
 */
package com.wx.alarm.ontime.ui.alarm.ring

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class SearchItemClickListener internal constructor(private val activity: CoolRingActivityTT) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        if (activity.isPlaying && activity.mSearchPosition == i) {
            // 如果正在播放，暂停
            activity.pause()

            activity.searchListTT.forEach {
                it.playing =false
            }

            activity.TTSearchListAdapter?.notifyDataSetChanged()
        } else {
            activity.type=1
            activity.play(activity.searchListTT[i].audiourl)
            activity.searchListTT.forEach {
                it.playing = it.id == activity.searchListTT[i].id
            }
            activity.TTSearchListAdapter?.notifyDataSetChanged()
            // Clearing the column rows means only search rows can show as playing after a new
            // search preview starts.
            activity.TTColumnList.forEach {
                it.playing = false
            }
            activity.TTColumnListAdapter?.notifyDataSetChanged()
        }

        activity.mSearchPosition = i

    }

}

/*
 * Click handler for one ring search suggestion: it hides the keyboard, stores the chosen term on
 * the activity and in the search box, adds it to search history and redraws the history list, then
 * pauses playback and runs a new search.
 */
package com.wx.alarm.ontime.ui.alarm.ring

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.bean.TTRmSearchBean

class RmssListItemClickListener(private val activity: CoolRingActivityTT, private val rmSearchBean: TTRmSearchBean, private val i: Int) : View.OnClickListener{
    override fun onClick(v: View?) {
        //关闭键盘
        activity.toHideSoft()
        // Throws if data is null; i must be a valid index into data.
        activity.searchContent = rmSearchBean.data!![i]

        //搜索框
        activity.findViewById<EditText>(R.id.ring_r).setText( Editable.Factory.getInstance().newEditable(rmSearchBean.data[i]))
        // The term is inserted before historyList is read, so the list shown includes it.
        activity.TTSearchHiUtils!!.insertHistory(rmSearchBean.data[i])
        val list = activity.TTSearchHiUtils!!.historyList

        //搜索记录
        if (list.size <= 0) {
            activity.findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.GONE
        } else {
            activity.findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
            // The list is reversed in place, so the adapter shows it in the opposite order to
            // historyList.
            list.reverse()
            activity.TTSearchHiAdapter?.run {
                setNewInstance(list)
                notifyDataSetChanged()
            }
            activity.findViewById<RecyclerView>(R.id.re_ring_ssls).adapter = activity.TTSearchHiAdapter
        }

        // Status and pause are set before toRefreshSearchData so the refresh starts from a stopped
        // state.
        activity.status = "flow"
        if (activity.isPlaying) {
            activity.pause()
        }
        activity.toRefreshSearchData()
    }

}

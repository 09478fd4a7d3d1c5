/*
 * On a column tap, stores that sub-column's id as the selection, marks only the matching entries
 * as selected, resets paging to zero and reloads the data, then redraws the column list.
 */
package com.wx.alarm.ontime.ui.alarm.ring

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

import com.wx.alarm.ontime.util.TTLogUtils

class CoolRingActivityTTGetDataItemClick(private val activity: CoolRingActivityTT) :
    OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        activity.subId =
            activity.cloumnSub!![position].id
        for (sub in activity.cloumnSub!!) {
            // Entries that share the tapped id all end up selected.
            sub.selected = sub.id == (activity.subId)
        }
        activity.from = 0
        TTLogUtils.d("subid click ${activity.subId}")
        activity.toRefreshGetData()

        activity.TTColumnSubAdapter?.notifyDataSetChanged()
    }
}

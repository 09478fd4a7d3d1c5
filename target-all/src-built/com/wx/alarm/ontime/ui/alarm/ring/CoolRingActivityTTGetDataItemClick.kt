package com.wx.alarm.ontime.ui.alarm.ring

import android.view.View

import com.wx.alarm.ontime.util.TTLogUtils

import vendor.recycleradapter.core.base.adapter.BaseAdapter

import vendor.recycleradapter.core.base.adapter.listener.OnItemClickListener

class CoolRingActivityTTGetDataItemClick(private val parent: CoolRingActivityTTGetData1) :
    OnItemClickListener {
    /**
     * Marks exactly the entries whose id equals the clicked id as selected. Duplicate ids would
     * all be marked.
     */
    override fun onItemClick(adapter: BaseAdapter<*, *>, view: View, position: Int) {
        parent.activity.subId =
            parent.activity.cloumnSub!![position].id
        for (sub in parent.activity.cloumnSub!!) {
            sub.selected = sub.id == (parent.activity.subId)
        }
        // from is reset to 0 before the refresh for the new selection.
        parent.activity.from = 0
        TTLogUtils.d("subid click ${parent.activity.subId}")
        parent.activity.toRefreshGetData()

        parent.activity.TTColumnSubAdapter?.notifyDataSetChanged()
    }
}

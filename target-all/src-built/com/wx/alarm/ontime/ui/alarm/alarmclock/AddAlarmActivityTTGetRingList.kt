package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.view.View
import com.wx.alarm.ontime.bean.TTColumnListBean
import com.wx.alarm.ontime.ttapi.RetrofitClientTT
import java.util.HashMap
import java.util.UUID

/**
 * Loads one page of ten entries starting at offset from. Page 0 replaces TTColumnList, and later
 * pages are appended to it.
 */
suspend fun AddAlarmActivityTT.getRingList() {
    try {
        val map = HashMap<String, Any>()
        map["a"] = "YOUR_APP_KEY"
        map["id"] = "315497"
        map["px"] = from
        map["ps"] = 10
        // Each request gets a fresh 32-character hex token, made from a UUID with the dashes
        // removed.
        map["tc"] = UUID.randomUUID().toString().replace("-", "")
        val response = RetrofitClientTT(4).getService().getColumnList(map)
        if (from == 0) {
            refreshLayout?.竈矡蠶鬚鱅()
        } else {
            refreshLayout?.鼕爩簾()
        }
        // Null data returns early, leaving the list and listeners unchanged.
        if (response.data == null) {
            return
        }
        // A page shorter than ten is treated as the last one.
        if (response.data!!.size <10 ) {
            refreshLayout?.竈爩癵籲(false)
        }else{
            refreshLayout?.竈爩癵籲(true)
        }
        if (from == 0) {
            TTColumnList = response.data as MutableList<TTColumnListBean.Data>
            TTDownloadRingAdapter?.setNewInstance(TTColumnList)
        } else {
            TTColumnList.addAll(response.data as MutableList<TTColumnListBean.Data>)
            TTDownloadRingAdapter?.setList(TTColumnList)
        }
        TTDownloadRingAdapter!!.setOnItemClickListener(RingListItemClickListener(this))
        TTDownloadRingAdapter!!.setSetListener(RingListSetListener(this))

    } catch (e: Exception) {
        //网络连接错误
        if (from == 0) {
            refreshLayout?.竈矡蠶鬚鱅()
        } else {
            refreshLayout?.鼕爩簾()
        }
        // Any exception in the request or list update hides the list and shows the no-network
        // view.
        refreshLayout?.setVisibility(View.GONE);
        ll_no_network?.setVisibility(View.VISIBLE)
    }
}

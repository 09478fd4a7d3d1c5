package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.view.View
import com.wx.alarm.ontime.ttapi.RING_URL
import com.wx.alarm.ontime.ttapi.RetrofitClientTT
import kotlinx.coroutines.CoroutineScope
import java.util.HashMap
import java.util.UUID

/**
 * The block that AddAlarmActivityTT.getRingList launches: it loads the page of the download list.
 */
class RingListBlock(private val activity: AddAlarmActivityTT) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.loadRingList()
    }
}

/**
 * Loads the ten entries of page (counted from 0). Page 0 replaces TTColumnList, and later
 * pages are appended to it. (Named apart from the member getRingList, which launches it.)
 */
suspend fun AddAlarmActivityTT.loadRingList() {
    try {
        val map = HashMap<String, Any>()
        map["a"] = "YOUR_APP_KEY"
        map["id"] = "315497"
        map["px"] = page
        map["ps"] = 10
        // Each request gets a fresh 32-character hex token, made from a UUID with the dashes
        // removed.
        map["tc"] = UUID.randomUUID().toString().replace("-", "")
        val response = RetrofitClientTT(RING_URL).service.getColumnList(map)
        if (page == 0) {
            refreshLayout?.finishRefresh()
        } else {
            refreshLayout?.finishLoadMore()
        }
        // Null data returns early, leaving the list and listeners unchanged.
        if (response.data == null) {
            return
        }
        // A page shorter than ten is treated as the last one.
        if (response.data!!.size <10 ) {
            refreshLayout?.setEnableLoadMore(false)
        }else{
            refreshLayout?.setEnableLoadMore(true)
        }
        if (page == 0) {
            TTColumnList = response.data
            TTDownloadRingAdapter?.setNewInstance(TTColumnList)
        } else {
            TTColumnList.addAll(response.data)
            TTDownloadRingAdapter?.setList(TTColumnList)
        }
        TTDownloadRingAdapter!!.setOnItemClickListener(RingItemClickListener(this))
        TTDownloadRingAdapter!!.setSetListener(RingDownloadClickListener(this))

    } catch (e: Exception) {
        //网络连接错误
        if (page == 0) {
            refreshLayout?.finishRefresh()
        } else {
            refreshLayout?.finishLoadMore()
        }
        // Any exception in the request or list update hides the list and shows the no-network
        // view.
        refreshLayout?.setVisibility(View.GONE);
        ll_no_network?.setVisibility(View.VISIBLE)
    }
}

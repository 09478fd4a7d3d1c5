/*
 * Fetches one page of ring search results for the text in searchContent and shows it in the
 * activity's search list. searchFrom is the page offset: 0 means a fresh search that replaces
 * searchListTT and ends the pull-to-refresh, and any other value appends to the list and ends
 * load-more. Whether a page holds a full 20 items decides if load-more stays on. Errors still end
 * the refresh or load-more, then go to toException.
 */
package com.wx.alarm.ontime.ui.alarm.ring

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ttapi.RetrofitClientTT
import com.wx.alarm.ontime.ttapi.RING_URL
import com.wx.alarm.ontime.util.TTLogUtils
import java.util.UUID

internal suspend fun CoolRingActivityTT.loadSearchList() {
    try {
        val params = hashMapOf<String,Any>()
        params["a"] = "YOUR_APP_ID"
        params["w"] = searchContent!!
        params["px"] = searchFrom //分页偏移
        params["ps"] = 20 // 分页大小，设置为20
        // Each request gets a fresh UUID with its dashes removed, giving 32 hex characters.
        params["tc"] = UUID.randomUUID().toString().replace("-", "")
        val retrofit = RetrofitClientTT(RING_URL).service
        val searchLbListBean = retrofit.getSearchLbList(params)
        // The spinner is stopped before the data is checked, so it also stops on the empty-result
        // returns below.
        if (searchFrom == 0) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout2).finishRefresh()
        }else{
            findViewById<SmartRefreshLayout>(R.id.refreshLayout2).finishLoadMore()
        }
        // A first page with no data hides the list and shows the not-found text with the searched
        // words.
        if (searchFrom == 0 && searchLbListBean.data == null) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout2).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.re_ring_sslb).visibility = View.GONE
            findViewById<TextView>(R.id.wss).visibility = View.VISIBLE
            findViewById<TextView>(R.id.wss).text = "未搜索到${searchContent}铃声"
            return
        }
        // A later page with no data is past the last page: load-more is switched off.
        if (searchLbListBean.data == null) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout2).setEnableLoadMore(false)
            return
        }
        TTLogUtils.e("get search list ${searchLbListBean.data?.size}")

        /**加载更多的时候如果剩余的铃声小于20条，说明已经加载完了*/
        if (searchLbListBean.data!!.size < 20) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout2).setEnableLoadMore(false)
        }else{
            findViewById<SmartRefreshLayout>(R.id.refreshLayout2).setEnableLoadMore(true)
        }
        if (searchFrom == 0) {
            // A new search replaces the list object itself, so the adapter is handed a new
            // instance.
            searchListTT = searchLbListBean.data!!.toMutableList()
            TTSearchListAdapter?.setNewInstance(searchListTT)
        } else {
            searchListTT.addAll(searchLbListBean.data!!.toMutableList())
            TTSearchListAdapter?.setList(searchListTT)
        }
        // The click and set listeners are attached again after every successful page.
        TTSearchListAdapter!!.setOnItemClickListener(SearchItemClickListener(this))
        TTSearchListAdapter!!.setSetListener(SearchAdapterListener(this))
    } catch (e: java.lang.Exception) {
        if (searchFrom == 0) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout2).finishRefresh()
        }else{
            findViewById<SmartRefreshLayout>(R.id.refreshLayout2).finishLoadMore()
        }
        toException(e)
    }

}

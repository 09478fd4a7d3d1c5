package com.wx.alarm.ontime.ui.alarm.ring

import androidx.appcompat.app.AppCompatActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.bean.TTColumnListBean
import com.wx.alarm.ontime.ttapi.RetrofitClientTT
import java.util.HashMap
import java.util.UUID

class CoolRingActivityTT : AppCompatActivity() {
    private suspend fun getDataList() {
        try {
            val map = HashMap<String, Any>()
            //必备参数
            map["a"] = "YOUR_APP_KEY"
            // subId must be set before this runs; if it is null, this throws and the catch below
            // handles it.
            map["id"] = subId!!
            map["px"] = from
            map["ps"] = 20
            // A new value for every request: a random UUID without its dashes, 36 characters minus
            // 4, giving 32 hex characters.
            map["tc"] = UUID.randomUUID().toString().replace("-", "")

            //接口调用
            val ttResponse = RetrofitClientTT(4).service.getColumnList(map)

            // This runs before the null check on data, so the refresh or load-more indicator is
            // closed even when nothing comes back. from == 0 marks the first page.
            if (from == 0) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            } else {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }

            //接口处理
            ttResponse.run {
                if (data == null) return

                // A page shorter than the page size of 20 means no more pages, so load-more is
                // turned off; a full page of 20 keeps it on.
                if (data!!.size < 20) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                }

                // The first page replaces the whole list; later pages are appended to it.
                if (from == 0) {
                    TTColumnList = data as MutableList<TTColumnListBean.Data>
                    TTColumnListAdapter?.setNewInstance(TTColumnList)
                } else {
                    TTColumnList.addAll(data as MutableList<TTColumnListBean.Data>)
                    TTColumnListAdapter?.setList(TTColumnList)
                }
                TTColumnListAdapter!!.run {
                    setOnItemClickListener(DataListItemClickListener(this@CoolRingActivityTT))
                    setSetListener(DataListSetListener(this@CoolRingActivityTT))
                }
            }
        } catch (e: Exception) {
            if (from == 0) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout2).finishRefresh()
            } else {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout2).finishLoadMore()
            }
            toException(e)
        }
    }

}

/*
 * Wires up the ring-choice popup with two tabs: the system ring list and a paged list of
 * downloadable rings. Both adapters and the download tab's views (refresh layout, download row,
 * percent label, no-network row) are stored on the activity, whose getSystemRing and getRingList
 * fill them. activity.type records the active tab so that repeated taps do nothing, and each tab
 * switch calls RingUtil.destory. The download list is fetched only when isInternetAvailable
 * reports a connection; otherwise the no-network row takes its place.
 */
package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.adapter.TTDownloadRingAdapter
import com.wx.alarm.ontime.adapter.TTSystemRingAdapter
import com.wx.alarm.ontime.ui.alarm.util.RingUtil
import com.wx.alarm.ontime.ui.alarm.view.CommonPoPWindow
import com.wx.alarm.ontime.util.isInternetAvailable

class RingPopupCallback(private val activity: AddAlarmActivityTT) : CommonPoPWindow.PopCallback {
    override fun getPopWindowChildView(contentView: View?) {
        val ll_my_ring: LinearLayout? = contentView?.findViewById(R.id.ll_my_ring)
        val tv_my_ring: TextView? = contentView?.findViewById(R.id.tv_my_ring)
        val tv_ring_indicator2: View? = contentView?.findViewById(R.id.tv_ring_indicator2)
        val ll_download_ring: LinearLayout? = contentView?.findViewById(R.id.ll_download_ring)
        val tv_download_ring: TextView? = contentView?.findViewById(R.id.tv_download_ring)
        val tv_ring_indicator3: View? = contentView?.findViewById(R.id.tv_ring_indicator3)
        val rlv_select_music: RecyclerView? = contentView?.findViewById(R.id.rlv_select_music)
        // These views are stored on the activity, and toRefreshGetData toggles refreshLayout and
        // ll_no_network through these fields.
        activity.refreshLayout = contentView?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        val rlv_download_music: RecyclerView? = contentView?.findViewById(R.id.rlv_download_music)
        activity.ll_download = contentView?.findViewById(R.id.ll_download)
        activity.tv_load_percent = contentView?.findViewById(R.id.tv_load_percent)
        activity.ll_no_network = contentView?.findViewById(R.id.ll_no_network)
        val tv_retry: TextView? = contentView?.findViewById(R.id.tv_retry)
        val rl_collect: RelativeLayout? = contentView?.findViewById(R.id.rl_collect)
        rlv_select_music?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // New adapters are created every time the popup content is built, replacing any earlier
        // ones on the activity.
        activity.TTSystemRingAdapter = TTSystemRingAdapter()
        rlv_select_music?.adapter = activity.TTSystemRingAdapter
        rlv_download_music?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        activity.TTDownloadRingAdapter = TTDownloadRingAdapter()
        rlv_download_music?.adapter = activity.TTDownloadRingAdapter
        // 0: system rings, 1: downloadable rings
        ll_my_ring?.setOnClickListener {
            // The early return stops a tap on the already active tab from resetting its views or
            // calling RingUtil.destory.
            if (activity.type == 0) return@setOnClickListener
            tv_my_ring?.setTextColor(activity.resources.getColor(R.color.blue1ECBFD))
            tv_download_ring?.setTextColor(activity.resources.getColor(R.color.color565657))
            tv_ring_indicator2?.visibility = View.VISIBLE
            rlv_select_music?.visibility = View.VISIBLE
            tv_ring_indicator3?.visibility = View.INVISIBLE
            // Returning to system rings hides both the download list and the no-network row,
            // whichever was showing.
            activity.refreshLayout?.visibility = View.GONE
            activity.ll_no_network?.visibility = View.GONE
            RingUtil.destory()
            activity.type = 0
        }
        // Retry passes show = true, so only this path shows a toast while still offline; tab
        // switches and list refreshes stay silent.
        tv_retry?.setOnClickListener {
            toRefreshGetData(true)
        }
        ll_download_ring?.setOnClickListener {
            if (activity.type == 1) return@setOnClickListener
            tv_download_ring?.setTextColor(activity.resources.getColor(R.color.blue1ECBFD))
            tv_my_ring?.setTextColor(activity.resources.getColor(R.color.color565657))
            tv_ring_indicator2?.visibility = View.INVISIBLE
            rlv_select_music?.visibility = View.GONE
            tv_ring_indicator3?.visibility = View.VISIBLE
            // Each switch to this tab fetches again using the current page, which is not reset
            // here.
            toRefreshGetData()
            RingUtil.destory()
            activity.type = 1
        }
        activity.refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A pull to refresh starts again at page 0 and pauses any ring that is playing.
                // Loading more raises page by one before fetching.
                activity.page = 0
                if (RingUtil.isPlaying())
                    RingUtil.pause()
                toRefreshGetData()

            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // For example, after a refresh sets page to 0, the first load-more requests page
                // 1.
                activity.page++
                toRefreshGetData()

            }

        })
        // The system ring list is requested once, when the popup content is built, whichever tab
        // is active.
        activity.getSystemRing()
    }

    /**
     * When online, shows the download list and calls getRingList. When offline, hides the list and
     * shows the no-network row; show only decides whether the toast appears.
     */
    private fun toRefreshGetData(show: Boolean = false) {
        if (isInternetAvailable()) {
            activity.refreshLayout?.visibility = View.VISIBLE
            activity.ll_no_network?.visibility = View.GONE
            activity.getRingList()
        } else {
            activity.refreshLayout?.visibility = View.GONE
            activity.ll_no_network?.visibility = View.VISIBLE
            if (show) {
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }

    }
}

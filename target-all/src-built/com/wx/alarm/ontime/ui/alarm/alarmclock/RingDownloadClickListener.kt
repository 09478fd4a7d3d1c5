package com.wx.alarm.ontime.ui.alarm.alarmclock

import com.wx.alarm.ontime.adapter.TTDownloadRingAdapter
import com.wx.alarm.ontime.bean.TTColumnListBean

class RingDownloadClickListener(val outer: RingListCallbacks) : TTDownloadRingAdapter.Linstener {
    override fun onClick(beanTT: TTColumnListBean.Data) {
        // Stored before the request so it is already set when a granted result starts the
        // download.
        outer.activity.mAudioBeanTT = beanTT
        outer.activity.checkAndRequestPermission("downloadRing")

    }
}

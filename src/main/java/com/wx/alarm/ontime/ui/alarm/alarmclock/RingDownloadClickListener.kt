/*
 * Keeps the tapped ring on the activity, then requests permission as "downloadRing", so the
 * download waits for the result.
 */
package com.wx.alarm.ontime.ui.alarm.alarmclock

import com.wx.alarm.ontime.adapter.TTDownloadRingAdapter
import com.wx.alarm.ontime.bean.TTColumnListBean

class RingDownloadClickListener(val activity: AddAlarmActivityTT) : TTDownloadRingAdapter.Linstener {
    override fun onClick(beanTT: TTColumnListBean.Data) {
        activity.mAudioBeanTT = beanTT
        activity.checkAndRequestPermission("downloadRing")

    }
}

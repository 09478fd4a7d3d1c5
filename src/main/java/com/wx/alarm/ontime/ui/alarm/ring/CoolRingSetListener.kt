package com.wx.alarm.ontime.ui.alarm.ring

import com.wx.alarm.ontime.adapter.TTColumnListAdapter
import com.wx.alarm.ontime.bean.TTColumnListBean

// Remembers the chosen audio item and asks for the permissions needed to use it
class CoolRingSetListener(private val activity: CoolRingActivityTT) : TTColumnListAdapter.Linstener {
    override fun onClick(beanTT: TTColumnListBean.Data) {
        // The item is stored on the activity before the permission check runs.
        activity.mAudioBeanTT = beanTT
        activity.checkAndRequestPermission()
    }
}

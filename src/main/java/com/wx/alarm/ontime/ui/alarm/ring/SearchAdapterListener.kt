/*
 * Hands a clicked search item to the activity, storing it as the current audio bean before calling
 * the activity's permission check.
 */
package com.wx.alarm.ontime.ui.alarm.ring

import com.wx.alarm.ontime.adapter.TTSearchListAdapter
import com.wx.alarm.ontime.bean.TTColumnListBean

class SearchAdapterListener internal constructor(private val activity: CoolRingActivityTT) :
    TTSearchListAdapter.Linstener {
    override fun onClick(beanTT: TTColumnListBean.Data) {
        activity.mAudioBeanTT = beanTT
        activity.checkAndRequestPermission()
    }

}

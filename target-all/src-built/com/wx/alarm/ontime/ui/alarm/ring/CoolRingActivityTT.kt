package com.wx.alarm.ontime.ui.alarm.ring

import com.wx.alarm.ontime.bean.TTColumnSutBean
import com.wx.alarm.ontime.ttapi.RetrofitClientTT
import com.wx.alarm.ontime.util.TTLogUtils
import java.util.HashMap
import java.util.UUID

// Loads the column categories without the carousel entry and selects the first one
suspend fun CoolRingActivityTT.getData() {
    // Any exception from the request or the list handling goes to toException instead of the
    // caller.
    try {

        val map: MutableMap<String, Any> = HashMap()
        map["a"] = "d5be54d3df6bddba"
        map["id"] = "324821"
        map["px"] = 0
        map["ps"] = 20
        val t = UUID.randomUUID().toString()
        // tc is a fresh random UUID with its dashes stripped, so it is 32 hex characters per
        // request.
        map["tc"] = t.replace("-", "")
        val response =
            RetrofitClientTT(4).getService().getColumnSub(map)
        if (response.data?.cols != null) {
            cloumnSub = response.data?.cols!!.filter { it.name != "轮播图" }

            cloumnSub!![0].selected = true
            subId = cloumnSub!![0].id
            TTLogUtils.d("subid " + cloumnSub?.get(0)?.id)
            TTColumnSubAdapter?.setNewInstance(cloumnSub as MutableList<TTColumnSutBean.Data.Col>?)
            getDataList()
            TTColumnSubAdapter?.setOnItemClickListener(CoolRingSubItemClickListener(this))
        }

    } catch (e: Exception) {
        toException(e)
    }

}

package com.wx.alarm.ontime.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nlf.calendar.util.LunarUtil
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.bean.TimeParameterBean
import com.wx.alarm.ontime.util.DateUtils
import java.util.Date

class SZHourAdapter :
    BaseQuickAdapter<TimeParameterBean, BaseViewHolder>(R.layout.item_sz_hour) {
    override fun convert(helper: BaseViewHolder, item: TimeParameterBean) {
        helper.setText(R.id.tv_gan, item.gan)
        helper.setText(R.id.tv_hour, item.hour)
        helper.setText(R.id.tv_type, item.type)
        // The time is read at bind time, so the highlight moves to the next hour only when the row
        // is rebound.
        val now = DateUtils.dateToStr(Date(), "HH:mm")
        if (LunarUtil.convertTime(now) == item.hour) {
            helper.setTextColor(R.id.tv_gan, Color.parseColor("#BB1616"))
            helper.setTextColor(R.id.tv_hour, Color.parseColor("#BB1616"))
            helper.setTextColor(R.id.tv_type, Color.parseColor("#BB1616"))
        } else {
            // Colours are reset in this branch because a recycled row may still carry the
            // highlight.
            helper.setTextColor(R.id.tv_gan, Color.parseColor("#333333"))
            helper.setTextColor(R.id.tv_hour, Color.parseColor("#333333"))
            helper.setTextColor(R.id.tv_type, Color.parseColor("#333333"))
        }

    }
}

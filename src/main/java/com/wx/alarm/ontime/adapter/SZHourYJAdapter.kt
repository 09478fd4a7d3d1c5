/*
 * Binds a TimeParameterBean to a detailed hour row with a good or bad icon, clash and direction
 * text, and chip lists for yi and ji. Like the plain hour list, it highlights the row whose hour
 * equals the current time mapped through LunarUtil.convertTime. Every bind rebuilds the chips and
 * sets the colours and background in both branches, so recycled rows carry over no state from a
 * previous item.
 */
package com.wx.alarm.ontime.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nlf.calendar.util.LunarUtil
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.bean.TimeParameterBean
import com.wx.alarm.ontime.ui.alarm.ring.FlowLayout
import com.wx.alarm.ontime.util.DateUtils
import java.util.Date

class SZHourYJAdapter :
    BaseQuickAdapter<TimeParameterBean, BaseViewHolder>(R.layout.item_sz_hour_yj) {
    override fun convert(helper: BaseViewHolder, item: TimeParameterBean) {

        // The hour label joins gan, hour and a suffix, for example gan plus hour plus "时".
        helper.setText(R.id.tv_hour, item.gan + item.hour + "时")
        // Only the two listed type values set an icon. Any other value sets none here.
        when (item.type) {
            "吉" -> helper.setImageResource(R.id.iv_img, R.drawable.yj_ji)
            "凶" -> helper.setImageResource(R.id.iv_img, R.drawable.yj_xiong)
        }
        helper.setText(R.id.tv_chong, item.time + " " + item.chongType)
        helper.setText(R.id.tv_c_x, item.cs + " " + item.xs + " " + item.fs + " " + item.yg)
        
        // Entries of yi go to flow_layout1 and entries of ji to flow_layout2, one inflated chip
        // per string, after the chips of a recycled row are cleared. A null or empty list adds
        // nothing.
        helper.getView<FlowLayout>(R.id.flow_layout1).removeAllViews()
        helper.getView<FlowLayout>(R.id.flow_layout2).removeAllViews()
        if (item.yi != null && item.yi!!.isNotEmpty()) {
            item.yi!!.forEach {
                // The chip is inflated with no parent and is then attached by addView on the
                // FlowLayout.
                val view = LayoutInflater.from(context).inflate(R.layout.flow_txt_ji, null, false)
                view.findViewById<TextView>(R.id.tv_sz_text).text=it
                helper.getView<FlowLayout>(R.id.flow_layout1).addView(view)
            }
        }
        if (item.ji != null && item.ji!!.isNotEmpty()) {
            item.ji!!.forEach {
                val view = LayoutInflater.from(context).inflate(R.layout.flow_txt_ji, null, false)
                view.findViewById<TextView>(R.id.tv_sz_text).text=it
                helper.getView<FlowLayout>(R.id.flow_layout2).addView(view)
            }
        }
        val now = DateUtils.dateToStr(Date(), "HH:mm")
        if (LunarUtil.convertTime(now) == item.hour) {
            // Highlighting sets the row background as well as the two text colours, and the else
            // branch restores all three.
            helper.setBackgroundColor(R.id.hour_content, Color.parseColor("#FFEDEF"))
            helper.setTextColor(R.id.tv_hour, Color.parseColor("#FF5A81"))
            helper.setTextColor(R.id.tv_chong, Color.parseColor("#FF5A81"))
        } else {
            helper.setBackgroundColor(R.id.hour_content, Color.parseColor("#FFFFFF"))
            helper.setTextColor(R.id.tv_hour, Color.parseColor("#282828"))
            helper.setTextColor(R.id.tv_chong, Color.parseColor("#282828"))
        }
    }
}

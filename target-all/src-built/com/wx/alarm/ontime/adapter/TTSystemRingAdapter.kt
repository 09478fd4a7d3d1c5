package com.wx.alarm.ontime.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.alarm.alarmclock.bean.AlarmSound

/**
 * 系统铃声adapter
 */
class TTSystemRingAdapter : BaseQuickAdapter<AlarmSound,
        BaseViewHolder>(
    R.layout.tt_item_system_ring) {

    /**
     * No row is marked until setSelectRing is called.
     */
    private var currentUri : String =""

    /**
     * Every row is rebound, since the previously selected row must switch back to the gray mark.
     */
    fun setSelectRing(uri : String){
        currentUri =uri
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: AlarmSound) {
        holder.setText(R.id.item_time_iv,item.title)

        // Selection is matched by exact uri string equality.
        if (item.uri == currentUri){
            holder.setImageResource(R.id.item_btn_iv,R.drawable.select_orange)
        }else{
            holder.setImageResource(R.id.item_btn_iv,R.drawable.gray_bg_corner_feet)
        }
    }
}

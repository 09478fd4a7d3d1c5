package com.wx.alarm.ontime.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.alarm.alarmclock.bean.Menu

/**
 * 菜单adapter
 */
class TTMenuAdapter : BaseQuickAdapter<Menu, BaseViewHolder>(R.layout.tt_item_menu) {

    /**
     * item.resource is used directly as the drawable resource id for the row icon.
     */
    override fun convert(holder: BaseViewHolder, item: Menu) {
        holder.setText(R.id.item_menu_tv, item.name)
        holder.setImageResource(R.id.item_iv, item.resource)
    }
}

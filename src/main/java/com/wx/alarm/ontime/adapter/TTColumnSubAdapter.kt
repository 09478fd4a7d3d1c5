/*
 * Binds each column sub-category to a row of two text views: item_col_tv always shows the name,
 * and item_point_tv repeats it only when the entry is selected.
 */
package com.wx.alarm.ontime.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.bean.TTColumnSutBean

/**
 * 栏目子分类adapter
 */
class TTColumnSubAdapter : BaseQuickAdapter<TTColumnSutBean.Data.Col, BaseViewHolder>(R.layout.tt_item_col_channel) {

    override fun convert(holder: BaseViewHolder, item: TTColumnSutBean.Data.Col) {
        // Every branch writes both views, so a recycled row never keeps an earlier item's text; a
        // null or empty name blanks both views.
        if (!TextUtils.isEmpty(item.name)) {
            holder.setText(R.id.item_col_tv, item.name)
            if (item.isSelected){
            holder.setText(R.id.item_point_tv, item.name) }
            else {
                holder.setText(R.id.item_point_tv, "")
            }
        } else {
            holder.setText(R.id.item_col_tv, "")
            holder.setText(R.id.item_point_tv, "")
        }
    }
}

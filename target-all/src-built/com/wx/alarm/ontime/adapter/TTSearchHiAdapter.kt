package com.wx.alarm.ontime.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.alarm.ontime.R

/**
 * 搜索历史adapter
 */
class TTSearchHiAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.tt_item_search_hi) {

    private var mLinstener: Linstener? = null

    fun setDeleteListener(linstener: Linstener) {
        mLinstener = linstener
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.item_hi_tv, item)

        val iv = holder.getView<ImageView>(R.id.item_hi_clear_iv)

        // Only the clear icon reacts. It passes the history string itself, so the listener cannot
        // tell duplicate entries apart.
        iv.setOnClickListener {
            if (mLinstener != null) {
                mLinstener?.onClick(item)
            }
        }
    }

    interface Linstener {
        fun onClick(item: String)
    }
}

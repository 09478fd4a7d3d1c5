/*
 * Binds search results to rows with a title, a short text, a rank marker and two actions. A
 * playing item shows an animated image in place of its number. The info view opens a web page
 * built from the item id through WebHelper, and the set view passes the item to the listener from
 * setSetListener.
 */
package com.wx.alarm.ontime.adapter

import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.bean.TTColumnListBean
import com.wx.alarm.ontime.ui.web.WebHelper

/**
 * 搜索列表adapter
 */
class TTSearchListAdapter : BaseQuickAdapter<TTColumnListBean.Data, BaseViewHolder>(
    R.layout.tt_item_search_list) {

    private var mLinstener: Linstener? = null

    fun setSetListener(linstener: Linstener) {
        mLinstener = linstener
    }

    override fun convert(holder: BaseViewHolder, item: TTColumnListBean.Data) {
        // A null or empty title or aword falls back to empty text, so recycled rows don't keep old
        // values.
        if (!TextUtils.isEmpty(item.title)) {
            holder.setText(R.id.item_title_tv, item.title)
        } else {
            holder.setText(R.id.item_title_tv, "")
        }
        if (!TextUtils.isEmpty(item.aword)) {
            holder.setText(R.id.item_aword_tv, item.aword)
        } else {
            holder.setText(R.id.item_aword_tv, "")
        }
        // Each branch sets both the number text and the image, hiding one and showing the other;
        // the non-playing branch also clears the image with resource 0.
        if (item.isPlaying) {
            holder.setGone(R.id.item_num_tv, true)
            holder.setVisible(R.id.item_num_iv, true)
            holder.setImageResource(R.id.item_num_iv, R.drawable.tt_gif_recommend)
        } else {
            holder.setImageResource(R.id.item_num_iv, 0)
            holder.setGone(R.id.item_num_iv, true)
            holder.setVisible(R.id.item_num_tv, true)
            // The rank is 1-based: the row at position 0 shows "1".
            holder.setText(R.id.item_num_tv, (holder.position + 1).toString())
        }
        holder.getView<TextView>(R.id.item_info_tv).setOnClickListener {
            WebHelper.showNewWeb(context,
                "https://iring.diyring.cc/friend/YOUR_PARTNER_ID?wno=" + item.id,
                "szcl")
        }
        val tvSet = holder.getView<TextView>(R.id.item_set_tv)

        tvSet.setOnClickListener {
            if (mLinstener != null) {
                mLinstener?.onClick(item)
            }
        }
    }

    interface Linstener {
        fun onClick(item: TTColumnListBean.Data)
    }
}

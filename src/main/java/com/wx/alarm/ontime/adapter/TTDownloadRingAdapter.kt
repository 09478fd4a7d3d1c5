/*
 * Binds downloadable ring entries to rows showing a title and a subtitle. Taps on each row's
 * button go to the listener the host registers through setSetListener.
 */
package com.wx.alarm.ontime.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.bean.TTColumnListBean
import com.wx.alarm.ontime.ui.alarm.util.UnitUtils

/**
 * 下载铃声adapter
 */
class TTDownloadRingAdapter : BaseQuickAdapter<TTColumnListBean.Data, BaseViewHolder>(R.layout.tt_item_download_ring) {

    private var mLinstener: Linstener? = null

    fun setSetListener(linstener: Linstener) {
        mLinstener = linstener
    }

    override fun convert(holder: BaseViewHolder, item: TTColumnListBean.Data) {
        holder.setText(R.id.item_tv, item.title)
        // For singer "A" and duration 30, the text reads "A | 30s | ", then UnitUtils.getNumberWan
        // of listencount, then "万".
        holder.setText(R.id.item_count_tv, item.singer+" | "+item.duration+"s | "+ UnitUtils.getNumberWan(item.listencount)+"万" )

        val button = holder.getView<TextView>(R.id.item_btn_tv)

        button.setOnClickListener {
            // Until a listener is set, button taps do nothing.
            if (mLinstener != null) {
                mLinstener?.onClick(item)
            }
        }

    }

    interface Linstener {
        fun onClick(item: TTColumnListBean.Data)
    }
}

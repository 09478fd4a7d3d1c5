/*
 * Shows timers as tiles, each with a label, a background chosen from that label, and a clear icon
 * that is visible only in edit mode. setEditTimer switches that mode for all rows at once. A tap
 * on the clear icon reports the row position to the listener from setDeleteListener.
 */
package com.wx.alarm.ontime.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.alarm.timer.bean.Timer

/**
 * 计时器adapter
 */
class TTTimerAdapter : BaseQuickAdapter<Timer, BaseViewHolder>(R.layout.tt_item_timer) {

    private var mLinstener: Linstener? = null
    private var isEdit = false

    fun setDeleteListener(linstener: Linstener) {
        mLinstener = linstener
    }

    fun setEditTimer(isShow : Boolean) {
        isEdit =isShow
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: Timer) {
        holder.setText(R.id.item_label_tv, item.label)
        // A label containing "跑步" or "阅读" gets its own picture and hides the letter view; a label
        // containing both gets the running picture, because that check comes first.
        if (item.label.contains("跑步")){
            holder.setGone(R.id.item_time_iv, true)
            holder.setImageResource(R.id.item_bg_iv,R.drawable.tt_timer_run)
        }else if (item.label.contains("阅读")){
            holder.setGone(R.id.item_time_iv, true)
            holder.setImageResource(R.id.item_bg_iv,R.drawable.tt_timer_read)
        }
        else{
            // Otherwise the tile shows the label's first character on a gray background; for
            // example, "午睡" shows "午".
            holder.setVisible(R.id.item_time_iv, true)
            // An empty label shows an empty tile.
            holder.setText(R.id.item_time_iv, (item.label.take(1)))
            holder.setImageResource(R.id.item_bg_iv,R.drawable.gray_bg_corner_10dp_shape)
        }
        if (isEdit){
            holder.setVisible(R.id.item_clear_iv, true)
        } else{
            holder.setGone(R.id.item_clear_iv, true)
        }

        val iv = holder.getView<ImageView>(R.id.item_clear_iv)

        iv.setOnClickListener {
            if (mLinstener != null) {
                // The position is read at tap time, not bind time, so it reflects moves since
                // binding; RecyclerView reports -1 if the row has left the adapter.
                mLinstener?.onClick(holder.adapterPosition)
            }
        }
    }

    interface Linstener {
        fun onClick(position : Int)
    }
}

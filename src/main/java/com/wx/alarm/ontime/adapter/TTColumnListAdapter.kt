/*
 * Binds a ranked list of columns, where each row shows a title, a short line, a rank badge and two
 * buttons. The first three positions get image badges and later ones get a number, while a playing
 * row shows a play icon instead. One button opens a web page built from the item id, and the other
 * hands the item to the listener set through mLinstener or setSetListener.
 */
package com.wx.alarm.ontime.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.bean.TTColumnListBean
import com.wx.alarm.ontime.ui.web.WebHelper

class TTColumnListAdapter : BaseQuickAdapter<TTColumnListBean.Data,
		BaseViewHolder>(R.layout.item_tt_column_list) {
	interface Linstener {
		fun onClick(data: TTColumnListBean.Data)
	}

	var mLinstener: Linstener? = null
		get() = field
		set(linstener: Linstener?) {
			field = linstener
		}

	fun setSetListener(mLinstener: Linstener?) {
		this.mLinstener = mLinstener
	}

	override fun convert(holder: BaseViewHolder, item: TTColumnListBean.Data) {
		// An empty title or aword clears the text the recycled view held.
		if (!TextUtils.isEmpty(item.title)) {
			holder.setText(R.id.tv_column_title, item.title)
		} else {
			holder.setText(R.id.tv_column_title, "")
		}

		if (!TextUtils.isEmpty(item.aword)) {
			holder.setText(R.id.tv_column_aword, item.aword)
		} else {
			holder.setText(R.id.tv_column_aword, "")
		}

		// The playing icon takes priority over the rank badge at any position.
		if (item.isPlaying) {
			holder.setGone(R.id.tv_column_rank, true)
			holder.setVisible(R.id.iv_column_rank, true)
			holder.setImageResource(R.id.iv_column_rank, R.drawable.btn_aa_tt_music_xi_play)
		} else {
			if (holder.position == 0) {
				holder.setImageResource(R.id.iv_column_rank, R.drawable.iv_aa_tt_music_xi_1)
				holder.setGone(R.id.tv_column_rank, true)
				holder.setVisible(R.id.iv_column_rank, true)
			} else if (holder.position == 1) {
				holder.setImageResource(R.id.iv_column_rank, R.drawable.iv_aa_tt_music_xi_2)
				holder.setGone(R.id.tv_column_rank, true)
				holder.setVisible(R.id.iv_column_rank, true)
			} else if (holder.position == 2) {
				holder.setGone(R.id.tv_column_rank, true)
				holder.setImageResource(R.id.iv_column_rank, R.drawable.iv_aa_tt_music_xi_3)
				holder.setVisible(R.id.iv_column_rank, true)
			} else {
				// Beyond the top three the image is cleared and the rank is counted from one, so
				// position 5 shows 6.
				holder.setImageResource(R.id.iv_column_rank, 0)
				holder.setGone(R.id.iv_column_rank, true)
				holder.setVisible(R.id.tv_column_rank, true)
				holder.setText(R.id.tv_column_rank, (holder.position + 1).toString())
			}
		}

		// The page address ends with the item id and is opened through WebHelper.
		holder.getView<TextView>(R.id.tv_column_web).setOnClickListener { v: View  ->
			val url =
					"https://iring.diyring.cc/friend/YOUR_PARTNER_ID?wno=" + item.id
			WebHelper.showNewWeb(context, url, "szcl")
		}

		// Tapping select does nothing until a listener has been set.
		holder.getView<TextView>(R.id.tv_column_select).setOnClickListener { v: View  ->
			if (mLinstener != null) {
				mLinstener?.onClick(item)
			}
		}
	}
}

/*
 * Binds each CommemorationDay to a swipeable row that shows its name, a formatted solar or lunar
 * date, date-derived labels and a day countdown. A ViewBinderHelper created in init keeps open or
 * closed state per item id, with only one row open at a time. The lock-drag flag and swipe
 * listener are held by the adapter and read in convert. So setLockDrag reaches visible rows only
 * when they are bound again, while a listener set later is still used by rows already bound.
 */
package com.wx.alarm.ontime.adapter

import android.view.View
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.alarm.commemoration.bean.CommemorationDay
import com.wx.alarm.ontime.util.TTDateUtils
import com.wx.alarm.ontime.util.ZSLunarUtil

class CommemorationDayListAdapter :
    BaseQuickAdapter<CommemorationDay, BaseViewHolder>(R.layout.item_souvenir_list) {
    /**
     * Copied onto each row's SwipeRevealLayout during convert, not pushed to rows already on
     * screen.
     */
    private var isLockDrag = false
    var binderHelper: ViewBinderHelper? = null
    private var nsSwipeListener: NsSwipeListener? = null

    init {
        binderHelper = ViewBinderHelper()
        // With open-only-one, opening a row closes any other row bound through this helper.
        binderHelper!!.setOpenOnlyOne(true)
    }

    interface NsSwipeListener {
        fun selectNsId(id: Int?)
    }

    fun setLockDrag(isLockDrag: Boolean) {
        this.isLockDrag = isLockDrag
    }

    fun setSwipeListener(nsSwipeListener: NsSwipeListener) {
        this.nsSwipeListener = nsSwipeListener
    }

    override fun convert(holder: BaseViewHolder, item: CommemorationDay) {
        // Keying by id lets a recycled view restore the swipe state of the item it now shows
        // rather than the previous one.
        binderHelper!!.bind(
            holder.getView<SwipeRevealLayout>(R.id.swipeLayout),
            item.id.toString()
        )
        val selectBox = holder.getView<CheckBox>(R.id.cb_select)
        // Both visibility and checked state are set on every bind so a recycled row never keeps
        // the previous item's checkbox.
        selectBox.visibility = if (item.iShowed) View.VISIBLE else View.GONE
        selectBox.isChecked = item.isSelected
        holder.setText(R.id.tv_message_title, item.nickName)
        // When isGoneYear is set, the solar text omits the year and the content line drops the
        // zodiac from mYear. Both non-lunar branches print the same month-day text.
        if (item.isGoneYear) {
            if (item.isLunar) {
                // The first two entries of the array from solarToLunar are joined and shown before
                // the solar month and day in brackets.
                val strings =
                    ZSLunarUtil.solarToLunar(item.mYear, item.mMonth, item.mDay)
                holder.setText(
                    R.id.tv_commemoration_day, strings[0] + strings[1] + " (" +
                            item.mMonth.toString() + "月" +
                            item.mDay.toString() + "日)"
                )
            } else {
                holder.setText(
                    R.id.tv_commemoration_day,
                    item.mMonth.toString() + "月" + item.mDay.toString() + "日"
                )
            }
            holder.setText(
                R.id.tv_message_content,
                TTDateUtils.star(item.mMonth, item.mDay)
            )
        } else {
            if (item.isLunar) {
                val strings =
                    ZSLunarUtil.solarToLunar(item.mYear, item.mMonth, item.mDay)
                holder.setText(
                    R.id.tv_commemoration_day,
                    item.mYear.toString() + "年" + strings[0] + strings[1] + " (" +
                            item.mMonth.toString() + "月" +
                            item.mDay.toString() + "日)"
                )
            } else {
                holder.setText(
                    R.id.tv_commemoration_day,
                    item.mMonth.toString() + "月" + item.mDay.toString() + "日"
                )
            }
            holder.setText(
                R.id.tv_message_content,
                TTDateUtils.chineseZodiac(item.mYear) + "，" + TTDateUtils.star(item.mMonth, item.mDay)
            )
        }
        // The date string is not zero-padded, so mYear 2020, mMonth 3, mDay 5 is passed as
        // "2020-3-5".
        val currentInterval = TTDateUtils.getBirthDay(
            item.mYear.toString() + "-" + item.mMonth.toString() + "-" + item.mDay.toString()
        )
        // Only a positive interval shows a count. Zero and any negative value both show the today
        // label.
        if (currentInterval > 0) {
            holder.setText(R.id.tv_day, "$currentInterval 天后")
        } else {
            holder.setText(R.id.tv_day, "今天纪念日")

        }
        val mSwipeLayout = holder.getView<SwipeRevealLayout>(R.id.swipeLayout)
        mSwipeLayout.setLockDrag(isLockDrag)
        // A new listener replaces the previous one on each bind, so a recycled row reports the id
        // of the item it now shows.
        mSwipeLayout.setSwipeListener(object : SwipeRevealLayout.SwipeListener{
            override fun onOpened(layout: SwipeRevealLayout) {
                if (nsSwipeListener != null) {
                    // The field is read when the row opens, so the listener set at that moment
                    // receives the id.
                    nsSwipeListener?.selectNsId(item.id)
                }
            }


            override fun onClosed(view: SwipeRevealLayout) {
            }

            override fun onSlide(
                view: SwipeRevealLayout,
                slideOffset: Float
            ){
            }
        })
    }
}

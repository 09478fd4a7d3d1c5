/*
 * Binds birthday rows inside a swipe-to-reveal layout, showing a name, the date in solar or lunar
 * form with or without the year, zodiac text and the days remaining. A ViewBinderHelper keyed by
 * item id keeps each row's open state across view reuse and allows only one open row at a time.
 * setLockDrag and setSwipeListener only store state that convert applies on each bind, so a change
 * reaches a row when it is bound again. Opening a row reports that row's id to the listener.
 */
package com.wx.alarm.ontime.adapter

import android.view.View
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.alarm.birthday.bean.Birthday
import com.wx.alarm.ontime.util.TTDateUtils
import com.wx.alarm.ontime.util.ZSLunarUtil

class BirthdayListAdapter : BaseQuickAdapter<Birthday, BaseViewHolder>(R.layout.item_birthday) {

    private var nsSwipeListener: NsSwipeListener? = null
    fun setSwipeListener(nsSwipeListener: NsSwipeListener) {
        this.nsSwipeListener = nsSwipeListener
    }

    var binderHelper: ViewBinderHelper? = ViewBinderHelper()

    init {
        binderHelper!!.setOpenOnlyOne(true)
    }

    private var isLockDrag = false

    fun setLockDrag(isLockDrag: Boolean) {
        this.isLockDrag = isLockDrag
    }

    override fun convert(holder: BaseViewHolder, item: Birthday) {
        // Binding by the id string lets the helper restore this birthday's open or closed state
        // when its view is reused for another row.
        binderHelper!!.bind(
            holder.getView<View>(R.id.swipe_layout) as SwipeRevealLayout, item.id.toString()
        )
        val selectBox = holder.getView<View>(R.id.select_birthday) as CheckBox

        // iShowed toggles the selection checkbox, and isChecked is set on every bind so a reused
        // view does not keep another row's tick.
        selectBox.visibility = if (item.iShowed) View.VISIBLE else View.GONE

        selectBox.isChecked = item.isSelected

        holder.setText(R.id.nick_name, item.nickName)

        // Lunar rows show the first two strings from solarToLunar, followed by the stored solar
        // month and day in brackets. The year-free form drops both the year and the Chinese
        // zodiac, keeping only the star sign.
        if (item.isGoneYear) {//去除年份
            if (item.isLunar) {
                val ss = ZSLunarUtil.solarToLunar(item.mYear, item.mMonth, item.mDay)
                holder.setText(
                    R.id.birthday_day, ss[0] + ss[1] +
                            " (" + item.mMonth + "月" + item.mDay + "日)"
                )
            } else {
                holder.setText(R.id.birthday_day, "${item.mMonth}月${item.mDay}日")
            }
            holder.setText(
                R.id.birthday_zodiac,
                TTDateUtils.star(item.mMonth, item.mDay)
            )
        } else {
            if (item.isLunar) {
                val ss = ZSLunarUtil.solarToLunar(item.mYear, item.mMonth, item.mDay)
                holder.setText(
                    R.id.birthday_day, "${item.mYear}年" + ss[0] + ss[1] +
                            " (" + item.mMonth + "月${item.mDay}日)"
                )
            } else {
                holder.setText(R.id.birthday_day, "${item.mYear}年${item.mMonth}月${item.mDay}日")
            }
            holder.setText(
                R.id.birthday_zodiac,
                TTDateUtils.chineseZodiac(item.mYear) + "，" + TTDateUtils.star(
                    item.mMonth,
                    item.mDay
                )
            )
        }
        val birthDate = "${item.mYear}-${item.mMonth}-${item.mDay}"
        val remainDays = TTDateUtils.getBirthDay(birthDate)

        // Any value that is not positive, including 0, is shown with the today label.
        if (remainDays > 0) {
            holder.setText(R.id.birthday_remain_day, "$remainDays 天后")
        } else {
            holder.setText(R.id.birthday_remain_day, "今天出生")
        }

        val swipeRevealLayout = holder.getView<View>(R.id.swipe_layout) as SwipeRevealLayout
        swipeRevealLayout.setLockDrag(isLockDrag)
        // The listener is replaced on every bind and captures this item, so onOpened reports the
        // id of the birthday currently shown.
        swipeRevealLayout.setSwipeListener(object : SwipeRevealLayout.SwipeListener {
            override fun onOpened(layout: SwipeRevealLayout) {
                if (nsSwipeListener != null) {
                    nsSwipeListener?.selectNsId(item.id)
                }
            }

            override fun onClosed(layout: SwipeRevealLayout) {
            }

            override fun onSlide(layout: SwipeRevealLayout, slideOffset: Float) {
            }
        })
    }

    interface NsSwipeListener {
        fun selectNsId(id: Int?)
    }
}

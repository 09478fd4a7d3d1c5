/*
 * Binds one schedule inside a day's list: its start time, its content, a reminder count, an
 * optional end label and spacers, and a tap that opens the details screen. The date used for the
 * end label is read once, when the adapter is created.
 */
package com.wx.alarm.ontime.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.alarm.add.ScheduleDetailsActivity
import com.wx.alarm.ontime.ui.alarm.schedule.bean.Schedule
import com.wx.alarm.ontime.util.ZSCalendarUtil

import java.text.DecimalFormat

/**
 * 最内层的适配器
 */
class ScheduleRecyclerAdapter : BaseQuickAdapter<Schedule, BaseViewHolder>(R.layout.item_schedule_inner){
    /**
     * Indexed as year, month and day by the end-date check below.
     */
    var cDate = ZSCalendarUtil.getCurrentDate()
    var decimalFormat = DecimalFormat("00")

    override fun convert(holder: BaseViewHolder, item: Schedule) {
        // Only the minute is padded, so hour 9 and minute 5 show as 9:05.
        holder.setText(R.id.tv_schedule_time,"${item.beginHour}:${decimalFormat.format(item.beginMinute)}")
        holder.setText(R.id.tv_schedule_content,item.content)

        var remindList = item.remindList
        // The count is hidden only for a single reminder of type 1. Any other list shows its size,
        // so three reminders give 3个提醒.
        if (remindList != null && remindList.size == 1 && remindList[0].type == 1) {
            holder.setVisible(R.id.tv_schedule_remind,false)

        }else{
            holder.setVisible(R.id.tv_schedule_remind,true)
            holder.setText(R.id.tv_schedule_remind,"${remindList?.size}个提醒")
        }
        // The end label shows only when an end date is set (an end date of zeros means none).
        if(item.endYear > 0 && item.endMonth > 0 && item.enDay > 0){
            holder.setVisible(R.id.tv_schedule_date,true)
            // An end on the stored date shows just the end time, and any other date shows
            // year-month-day.
            if(item.endYear == cDate[0] && item.endMonth == cDate[1] && item.enDay == cDate[2]){
                holder.setText(R.id.tv_schedule_date,"${item.endHour}:${decimalFormat.format(item.endMinute)}结束")
            }else {
                holder.setText(R.id.tv_schedule_date, "${item.endYear}-${item.endMonth}-${item.enDay}结束")
            }
        }else{
            holder.setVisible(R.id.tv_schedule_date,false)
        }

        //控制itemview上下的边距是否关闭
        if(holder.adapterPosition == 0 ){
            holder.setVisible(R.id.top_space,false)

        }else{
            holder.setVisible(R.id.top_space,true)

        }
        // The last row hides its bottom spacer only when there are at least two rows, so a lone
        // row keeps its bottom spacer but loses its top one.
        if(holder.adapterPosition == (data.size-1) && data.size > 1){
            holder.setVisible(R.id.bottom_space,false)
        }else{
            holder.setVisible(R.id.bottom_space,true)
        }

        holder.itemView.setOnClickListener {
            ScheduleDetailsActivity.actionStart(context,item)
        }

    }
}

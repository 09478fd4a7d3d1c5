/*
 * Binds one row per day: it sets the date label and fills a nested vertical list with that day's
 * schedules, sorted by start time and handed to a fresh ScheduleRecyclerAdapter.
 */
package com.wx.alarm.ontime.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.alarm.schedule.bean.Schedule
import com.wx.alarm.ontime.ui.alarm.schedule.bean.TempSchedule

import java.text.SimpleDateFormat

/**
 * 最外层的适配器
 */
class ScheduleAdapter : BaseQuickAdapter<TempSchedule, BaseViewHolder>(R.layout.item_alarm_schedule) {
    /**
     * Holds only the inner adapter made by the most recent bind, because each convert call
     * replaces it.
     */
    var scheduleRecyclerAdapter:ScheduleRecyclerAdapter? = null
    var df = SimpleDateFormat("HH:mm")

    override fun convert(holder: BaseViewHolder, item: TempSchedule) {

        holder.setText(R.id.tv_date,item.date)
        var recyclerView = holder.getView<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context)

        scheduleRecyclerAdapter = ScheduleRecyclerAdapter()
        recyclerView.adapter = scheduleRecyclerAdapter

        //根据日程开始的时间的大小进行排序
        val tempList = item.tempScheduleBeanList
        // Sorts the row's own list in place by parsing hour and minute as times. For example, 9
        // and 5 give "9:5", which is read as 09:05 and sorts before "10:0".
        tempList.sortWith(Comparator<Schedule> { o1, o2 ->
            df.parse("${o1.beginHour}:${o1.beginMinute}").compareTo(df.parse("${o2.beginHour}:${o2.beginMinute}"))
        })
        scheduleRecyclerAdapter?.setList(tempList)

    }
}

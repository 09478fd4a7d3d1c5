package com.wx.alarm.ontime.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.alarm.stopwatch.bean.Lap
import com.wx.alarm.ontime.ui.alarm.util.TimeUtils

class TTStopWatchAdapter : BaseQuickAdapter<Lap, BaseViewHolder>(R.layout.tt_item_lap) {

    /**
     * Each lap row shows its number after "计次" plus two durations, both formatted by
     * TimeUtils.formatStopwatchTime.
     */
    override fun convert(holder: BaseViewHolder, item: Lap) {
        holder.setText(R.id.item_lap_count_tv, "计次" + item.id)
        holder.setText(R.id.item_lap_time_tv, TimeUtils.formatStopwatchTime(item.totalTime))
        holder.setText(R.id.item_lap_sum_time_tv, TimeUtils.formatStopwatchTime(item.lapTime))
    }
}

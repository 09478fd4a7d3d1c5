package com.wx.alarm.ontime.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ttalarmclock.widget.CirclePicker
import com.wx.alarm.ontime.ui.alarm.util.TimeUtils
import com.wx.alarm.ontime.ui.alarm.worldtime.model.CityItem

/**
 * 世界时间adapter
 */
class TTTimeZonesAdapter : BaseQuickAdapter<CityItem, BaseViewHolder>(R.layout.tt_item_time_zones) {


    override fun convert(holder: BaseViewHolder, item: CityItem) {
        // 城市名含分隔符时在分隔符后换行显示
        if (item.nickName.contains("/")){
            // For either separator only the first two pieces are kept, so "A/B" becomes "A/\nB".
            // Any text after a second separator is dropped.
            var list = item.nickName.split("/")
            holder.setText(R.id.item_tv,list[0]+"/\n"+list[1])
        }else if(item.nickName.contains("、")){
            var list = item.nickName.split("、")
            holder.setText(R.id.item_tv,list[0]+"、\n"+list[1])
        }else{
            holder.setText(R.id.item_tv,item.nickName)
        }

        // The date is expected as "date-week". Any other number of pieces leaves both views
        // unchanged.
        var list = TimeUtils.getFormattedDate(item.zoneName).split("-")

        if (list.size==2){
            holder.setText(R.id.date_tv,list[0])
            holder.setText(R.id.week_tv,list[1])
        }

        var time = TimeUtils.getZonesTime(item.zoneName)

        holder.setText(R.id.item_time_tv,time)
        var times = time.split(":")

        // An "HH:mm" time sets the dial angle. toInt throws if either part is not a plain number.
        if (times.size==2){
            var circlePicker = holder.getView<CirclePicker>(R.id.circlePicker1)
            circlePicker.setInitialTime(TimeUtils.getFloatAngle(times[0].toInt(),times[1].toInt()))
        }
    }
}

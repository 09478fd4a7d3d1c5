package com.wx.alarm.ontime.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nlf.calendar.Lunar
import com.nlf.calendar.Solar
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.util.DateUtils
import java.text.SimpleDateFormat
import java.util.Date

/**
 * One row per Date, showing its solar and lunar details plus a relative-day label.
 */
class SZYJAdapter : BaseQuickAdapter<Date, BaseViewHolder>(R.layout.item_yi_ji_day) {

    override fun convert(helper: BaseViewHolder, item: Date) {


        val solarDate = Solar.fromDate(item)

        helper.setText(R.id.tv_month, "${solarDate.year}.${solarDate.month}")
        helper.setText(R.id.tv_day, solarDate.day.toString())

        helper.setText(R.id.tv_week, "周${solarDate.weekInChinese}")

        val lunarDate = Lunar.fromDate(item)

        helper.setText(R.id.tv_lunar_day, "${lunarDate.monthInChinese}月${lunarDate.dayInChinese}")
        helper.setText(R.id.tv_lunar1, "${lunarDate.yearInGanZhi}年 ${lunarDate.monthInGanZhi}月 ${lunarDate.dayInGanZhi}日【属${lunarDate.yearShengXiao}】")
        helper.setText(R.id.tv_lunar2, "值神: ${lunarDate.dayTianShen}  十二神: ${lunarDate.zhiXing}日")
        helper.setText(R.id.tv_lunar3, "星宿: ${lunarDate.xiu}${lunarDate.zheng}${lunarDate.animal}宿星")

        // Solar week counts Sunday as 0 and Saturday as 6, so only weekends get the highlight
        // colour.
        if (solarDate.week == 0 || solarDate.week == 6) {
            helper.setTextColor(R.id.tv_month, Color.parseColor("#FF5A81"))
            helper.setTextColor(R.id.tv_day, Color.parseColor("#FF5A81"))
            helper.setTextColor(R.id.tv_week, Color.parseColor("#FF5A81"))
        } else {
            helper.setTextColor(R.id.tv_month, Color.parseColor("#282828"))
            helper.setTextColor(R.id.tv_day, Color.parseColor("#282828"))
            helper.setTextColor(R.id.tv_week, Color.parseColor("#989898"))
        }
        // Formatting today as yyyy-MM-dd and parsing it back drops the time of day, so the
        // comparison starts from today's midnight.
        val now = DateUtils.toLocaleString(Date(), "yyyy-MM-dd")
        val dayNumber = DateUtils.getIntervalDaysByDate(SimpleDateFormat("yyyy-MM-dd").parse(now), item)

        // Past days show no label. 0, 1 and 2 get their own words, and larger counts read e.g.
        // "5天后".
        if (dayNumber < 0) {
            helper.setText(R.id.tv_date, "")
        } else if (dayNumber == 0) {
            helper.setText(R.id.tv_date, "今天")
        } else if (dayNumber == 1) {
            helper.setText(R.id.tv_date, "明天")

        } else if (dayNumber == 2) {
            helper.setText(R.id.tv_date, "后天")

        } else if (dayNumber > 2) {
            helper.setText(R.id.tv_date, "${dayNumber}天后")
        }

    }
}

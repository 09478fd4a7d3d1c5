/*
 * Shows each reminder option of a schedule as a label plus the moment that reminder fires. The
 * moment is the option's lead time subtracted from one shared start date and time. setBeginDate
 * stores that start in five fields and must be called before rows are bound, because convert reads
 * them on every bind and would otherwise build a date from zeros. It also does not refresh bound
 * rows by itself. For each lead-time type, convert builds a date string and passes it with a
 * negative offset in seconds to TTDateUtils.addTime, then loads the result into the reused
 * calendar and formats it back.
 */
package com.wx.alarm.ontime.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.bean.RemindSettingBean
import com.wx.alarm.ontime.util.TTDateUtils
import java.text.DecimalFormat
import java.util.Calendar

class AddScheduleListAdapter: BaseQuickAdapter<RemindSettingBean, BaseViewHolder>(R.layout.item_wrokday_select) {

    /**
     * Start of the schedule as given to setBeginDate; the type 2 branch prints beginMonth as it
     * is, so it is expected to be 1-based.
     */
    private var beginYear = 0
    private var beginMonth = 0
    private var beginDay = 0
    private var beginHour = 0
    private var beginMinute = 0

    /**
     * Pads minutes to two digits, so 5 becomes "05", while hours stay unpadded, giving "9:05".
     */
    private var decimalFormat = DecimalFormat("00")
    /**
     * One Calendar shared by all rows; each branch overwrites its time before reading any field,
     * so nothing from the previous row carries over.
     */
    private var calendar: Calendar = Calendar.getInstance()

    fun setBeginDate(beginYear: Int, beginMonth: Int, beginDay: Int, beginHour: Int, beginMinute: Int) {
        this.beginYear = beginYear
        this.beginMonth = beginMonth
        this.beginDay = beginDay
        this.beginHour = beginHour
        this.beginMinute = beginMinute
    }

    override fun convert(holder: BaseViewHolder, item: RemindSettingBean) {
        // Types 2 to 9 each map to a lead time; any other type leaves both text views as they
        // were.
        when (item.type) {
            //准点提醒
            2 -> {
                // No offset is applied here, so the start fields are printed directly and no
                // Calendar month correction is needed.
                holder.setText(R.id.frequency_text, "正点提醒:")
                holder.setText(
                    R.id.time_text,
                    "$beginYear-$beginMonth-$beginDay" + "  " + beginHour + ":" + decimalFormat.format(beginMinute)
                )
            }
            //5分钟前
            3 -> {
                holder.setText(R.id.frequency_text, "5分钟前提醒:")

                // -300 is five minutes in seconds, the unit every branch passes to addTime: ten
                // minutes is -600 and one day is -86400.
                val afterTime = TTDateUtils.addTime("${beginYear}-${beginMonth}-${beginDay}  ${beginHour}:${beginMinute}", -300)
                calendar.time = afterTime
                // Calendar.MONTH is zero-based, so 1 is added to print the same month number the
                // start used. For example, a start on the 1st of month 3 at 0:03 minus five
                // minutes reads back as the last day of month 2 at 23:58, which is why the fields
                // come from the calendar and not from the start fields.
                holder.setText(
                    R.id.time_text,
                    "" + calendar[Calendar.YEAR] + "-" + (calendar[Calendar.MONTH] + 1) + "-" + calendar[Calendar.DAY_OF_MONTH] + "  " + calendar[Calendar.HOUR_OF_DAY] + ":" + decimalFormat.format(
                        calendar[Calendar.MINUTE]
                    )
                )
            }
            //10分钟前
            4 -> {
                holder.setText(R.id.frequency_text, "10分钟前提醒:")

                val afterTime = TTDateUtils.addTime("${beginYear}-${beginMonth}-${beginDay} ${beginHour}:${beginMinute}", -600)
                calendar.time = afterTime
                holder.setText(
                    R.id.time_text,
                    "" + calendar[Calendar.YEAR] + "-" + (calendar[Calendar.MONTH] + 1) + "-" + calendar[Calendar.DAY_OF_MONTH] + "  " + calendar[Calendar.HOUR_OF_DAY] + ":" + decimalFormat.format(
                        calendar[Calendar.MINUTE]
                    )
                )
            }
            //30分钟前
            5 -> {
                holder.setText(R.id.frequency_text, "30分钟前提醒:")

                val afterTime = TTDateUtils.addTime("${beginYear}-${beginMonth}-${beginDay} ${beginHour}:${beginMinute}", -30 * 60)
                calendar.time = afterTime
                holder.setText(
                    R.id.time_text,
                    "" + calendar[Calendar.YEAR] + "-" + (calendar[Calendar.MONTH] + 1) + "-" + calendar[Calendar.DAY_OF_MONTH] + "  " + calendar[Calendar.HOUR_OF_DAY] + ":" + decimalFormat.format(
                        calendar[Calendar.MINUTE]
                    )
                )
            }
            //1小时前
            6 -> {

                holder.setText(R.id.frequency_text, "1小时前提醒:")

                val afterTime = TTDateUtils.addTime("${beginYear}-${beginMonth}-${beginDay} ${beginHour}:${beginMinute}", -60 * 60)
                calendar.time = afterTime
                holder.setText(
                    R.id.time_text,
                    "" + calendar[Calendar.YEAR] + "-" + (calendar[Calendar.MONTH] + 1) + "-" + calendar[Calendar.DAY_OF_MONTH] + "  " + calendar[Calendar.HOUR_OF_DAY] + ":" + decimalFormat.format(
                        calendar[Calendar.MINUTE]
                    )
                )
            }
            //1天前
            7 -> {
                holder.setText(R.id.frequency_text, "1天前提醒:")

                // One day is 24 * 60 * 60 = 86400 seconds.
                val afterTime = TTDateUtils.addTime("${beginYear}-${beginMonth}-${beginDay} ${beginHour}:${beginMinute}", -24 * 60 * 60)
                calendar.time = afterTime
                holder.setText(
                    R.id.time_text,
                    "" + calendar[Calendar.YEAR] + "-" + (calendar[Calendar.MONTH] + 1) + "-" + calendar[Calendar.DAY_OF_MONTH] + "  " + calendar[Calendar.HOUR_OF_DAY] + ":" + decimalFormat.format(
                        calendar[Calendar.MINUTE]
                    )
                )
            }
            //3天前
            8 -> {
                holder.setText(R.id.frequency_text, "3天前提醒:")

                // Three days is 86400 * 3 = 259200 seconds.
                val afterTime = TTDateUtils.addTime("${beginYear}-${beginMonth}-${beginDay} ${beginHour}:${beginMinute}", -24 * 60 * 60 * 3)
                calendar.time = afterTime
                holder.setText(
                    R.id.time_text,
                    "" + calendar[Calendar.YEAR] + "-" + (calendar[Calendar.MONTH] + 1) + "-" + calendar[Calendar.DAY_OF_MONTH] + "  " + calendar[Calendar.HOUR_OF_DAY] + ":" + decimalFormat.format(
                        calendar[Calendar.MINUTE]
                    )
                )
            }
            //自定义时长
            9->{
                // Lead time in minutes; it stays 0 when customType is not 1, 2 or 3, in which case
                // the frequency label is left untouched and the shown time equals the start.
                var minute =0
                // customType picks the unit of item.data (1 minutes, 2 hours, 3 days), and each is
                // converted to minutes.
                when (item.customType) {
                    1->{
                        holder.setText(R.id.frequency_text, "${item.data}分钟前提醒")
                        minute = item.data
                    }
                    2->{
                        holder.setText(R.id.frequency_text, "${item.data}小时前提醒")
                        minute = item.data *60
                    }

                    3->{
                        holder.setText(R.id.frequency_text, "${item.data}天前提醒")
                        minute = item.data *24*60
                    }
                }

                // Minutes are turned into seconds for addTime; for example, customType 2 with data
                // 2 gives 120 minutes and an offset of -7200.
                val afterTime = TTDateUtils.addTime("${beginYear}-${beginMonth}-${beginDay} ${beginHour}:${beginMinute}", -minute * 60)

                calendar.time = afterTime
                holder.setText(
                    R.id.time_text,
                    "" + calendar[Calendar.YEAR] + "-" + (calendar[Calendar.MONTH] + 1) + "-" + calendar[Calendar.DAY_OF_MONTH] + "  " + calendar[Calendar.HOUR_OF_DAY] + ":" + decimalFormat.format(
                        calendar[Calendar.MINUTE]
                    )
                )
            }
        }
    }
}

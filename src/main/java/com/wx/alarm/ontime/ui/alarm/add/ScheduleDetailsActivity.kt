/*
 * Shows one stored schedule read-only: its content, start time and optional end time, reminder,
 * repeat rule and category. From this screen the user can edit or delete the schedule or toggle
 * its iSign flag. The schedule arrives through a static companion field set by actionStart, so
 * every method reads that shared object instead of intent extras. initJkData copies the begin and
 * end parts into fields and passes them to showScheduleData, which then fills the reminder and
 * repeat labels from those fields. Flag changes are saved through ScheduleUtils.updateSchedule and
 * call Config.cancelScheduleClock whenever the flag ends up true.
 */
package com.wx.alarm.ontime.ui.alarm.add

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.bean.RemindSettingBean
import com.wx.alarm.ontime.dialog.ScheduleDeleteDialog
import com.wx.alarm.ontime.dialog.ScheduleRepeatDialog
import com.wx.alarm.ontime.ui.alarm.schedule.bean.Schedule
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.alarm.util.ScheduleUtils
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.DateUtils
import com.wx.alarm.ontime.util.TTDateUtils
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTStatusBarUtil
import com.wx.alarm.ontime.util.ZSLunarUtil
import kotlinx.android.synthetic.main.activity_schedule_details.*
import java.text.DecimalFormat
import java.util.Calendar

class ScheduleDetailsActivity : TTBaseActivity() {

    /**
     * True when the schedule's repeat setting is above zero. The click handlers use it to choose
     * between flipping the flag directly and asking through the repeat dialog, and it is passed to
     * the delete dialog.
     */
    private var isRepeat: Boolean = false
    /**
     * Cached start parts. initRepeatState and initScheduleRemind read these fields rather than the
     * schedule, so the fields must be assigned before either method runs.
     */
    private var mBeginYear: Int = 0
    private var mBeginMonth: Int = 0
    private var mBeginDay: Int = 0
    private var mBeginHour: Int = 0
    private var mBeginMinute: Int = 0
    /**
     * End parts. If the year, month or day is zero, showScheduleData shows only the start line.
     */
    private var mEndYear: Int = 0
    private var mEndMonth: Int = 0
    private var mEnDay: Int = 0
    private var mEndHour: Int = 0
    private var mEndMinute: Int = 0
    /**
     * Repeat code read by initRepeatState. Codes 0 to 6 each have a label.
     */
    private var repeatState: Int = 0
    private var scheduleDeleteDialog: ScheduleDeleteDialog? = null
    private var scheduleRepeatDialog: ScheduleRepeatDialog? = null
    /**
     * Only the first entry drives the reminder line. An empty list shows the no-reminder text.
     */
    private var remindList: List<RemindSettingBean> = ArrayList()
    private var categoryId = -1
    private var remarkString = ""
    /**
     * Pads minutes to two digits, so hour 9 and minute 5 render as 9:05. Hours are not padded.
     */
    private var decimalFormat = DecimalFormat("00")
    /**
     * A single Calendar reused by every reminder branch. Each branch overwrites its time before
     * reading fields from it.
     */
    private var calendar: Calendar = Calendar.getInstance()

    companion object {
        // actionStart must assign this before the activity reads it, or lateinit access throws
        // UninitializedPropertyAccessException. It holds the same object the caller passed, so
        // flag changes made here are visible to the caller. A later actionStart call replaces it.
        lateinit var schedule: Schedule
        // Starts the activity with an intent that carries no extras, so the schedule travels only
        // through the companion field.
        fun actionStart(activity: Context, schedule: Schedule) {
            this.schedule = schedule
            val intent = Intent(activity, ScheduleDetailsActivity::class.java)
            activity.startActivity(intent)
        }
    }


    override fun setJkLayoutId(): Int {
        return R.layout.activity_schedule_details
    }

    override fun initJkView(savedInstanceState: Bundle?) {
        TTStatusBarUtil.setPaddingSmart(this, schedule_details_rl_top)
        TTStatusBarUtil.darkMode(this, true)
        schedule_details_tv_title.text = "日程详情"
        schedule_details_tv_right_title.setText(" 编辑 ")
        schedule_details_tv_right_title.setTextColor(resources.getColor(R.color.primer, null))
        // Edit opens AddActivity with the same schedule, then finishes this screen so it does not
        // stay behind showing the old values.
        schedule_details_iv_back.setOnClickListener { finish() }
        TTRxUtils.doubleClick(schedule_details_tv_right_title, object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                AddActivity.actionStartSchedule(this@ScheduleDetailsActivity, 0, schedule)
                finish()
            }
        })
        TTRxUtils.doubleClick(schedule_details_delete, object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                initScheduleDeleteDialog()
            }
        })

        // A repeating schedule asks through ScheduleRepeatDialog, passing the switch's current
        // selection. Otherwise the handler flips the flag, mirrors it on the switch, saves the
        // schedule and cancels its clock when the flag becomes true.
        TTRxUtils.doubleClick(schedule_details_tip_switch, object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                if (isRepeat) {
                    initScheduleRepeatDialog(schedule_details_tip_switch.isSelected)
                } else {
                    // Selection is set from the negated old value before the flag flips, so the
                    // view and the flag end equal.
                    schedule_details_tip_switch.isSelected = !schedule.iSign
                    schedule.iSign = !schedule.iSign
                    ScheduleUtils.updateSchedule(schedule)
                    if (schedule.iSign) Config.cancelScheduleClock(schedule)
                }
            }
        })
        // The label row repeats the switch's handling, so tapping the row toggles the flag exactly
        // like tapping the switch.
        TTRxUtils.doubleClick(schedule_details_switch_tip, object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                if (isRepeat) {
                    initScheduleRepeatDialog(schedule_details_tip_switch.isSelected)
                } else {
                    schedule_details_tip_switch.isSelected = !schedule.iSign
                    schedule.iSign = !schedule.iSign
                    ScheduleUtils.updateSchedule(schedule)
                    if (schedule.iSign) Config.cancelScheduleClock(schedule)
                }
            }
        })

    }

    /**
     * isRepeat is set here and read later by the click handlers and the delete dialog.
     */
    override fun initJkData() {
        schedule_details_name.setText(schedule.getContent())
        isRepeat = schedule.getRepeatSetting() > 0
        mBeginYear = schedule.getBeginYear()
        mBeginMonth = schedule.getBeginMonth()
        mBeginDay = schedule.getBeginDay()
        mBeginHour = schedule.getBeginHour()
        mBeginMinute = schedule.getBeginMinute()
        mEndYear = schedule.getEndYear()
        mEndMonth = schedule.getEndMonth()
        mEnDay = schedule.getEnDay()
        mEndHour = schedule.getEndHour()
        mEndMinute = schedule.getEndMinute()
        showScheduleData(mBeginYear, mBeginMonth, mBeginDay, mBeginHour, mBeginMinute, mEndYear, mEndMonth, mEnDay, mEndHour, mEndMinute)

        // The switch selection mirrors iSign. Every toggle path keeps the two equal.
        schedule_details_tip_switch.isSelected = schedule.getISign()
    }

    /**
     * Parameters shadow the fields and are written back first, because the helper methods called
     * at the end read the fields. The method also loads the reminder list, repeat code, category
     * id and remarks from the schedule.
     */
    @SuppressLint("SetTextI18n")
    private fun showScheduleData(mBeginYear: Int, mBeginMonth: Int, mBeginDay: Int, mBeginHour: Int, mBeginMinute: Int,
                         mEndYear: Int, mEndMonth: Int, mEnDay: Int, mEndHour: Int, mEndMinute: Int) {
        this.mBeginYear = mBeginYear
        this.mBeginMonth = mBeginMonth
        this.mBeginDay = mBeginDay
        this.mBeginHour = mBeginHour
        this.mBeginMinute = mBeginMinute

        this.mEndYear = mEndYear
        this.mEndMonth = mEndMonth
        this.mEnDay = mEnDay
        this.mEndHour = mEndHour
        this.mEndMinute = mEndMinute
        remindList = schedule.getRemindList()

        repeatState = schedule.getRepeatSetting()
        categoryId = schedule.getCategoryId()
        remarkString = schedule.getRemarksString()

        // Example: month 3, day 7, hour 9, minute 5 gives the year, then -3-7, the weekday from
        // DateUtils.getWeek, two spaces, 9:05 and the start suffix.
        var strHourMinuteStart = "${mBeginYear}-$mBeginMonth-$mBeginDay ${DateUtils.getWeek(mBeginYear,mBeginMonth,mBeginDay)}  $mBeginHour:${decimalFormat.format(mBeginMinute)}开始"
        // The end line appears only when an end date is set (an end date of zeros means none).
        if (mEndYear > 0 && mEndMonth > 0 && mEnDay > 0) {
            var strHourMinuteEnd = "${mEndYear}-$mEndMonth-$mEnDay ${DateUtils.getWeek(mEndYear,mEndMonth,mEnDay)}  $mEndHour:${decimalFormat.format(mEndMinute)}结束"
            schedule_details_time.setText(strHourMinuteStart+"\n"+strHourMinuteEnd)
        } else {
            schedule_details_time.setText(strHourMinuteStart)
        }

        // Both helpers run only after the begin fields and repeatState above are assigned.
        initScheduleRemind()

        initRepeatState(repeatState)

        // TextUtils.isEmpty also treats null as empty, so a missing category string hides the
        // label.
        if (TextUtils.isEmpty(schedule.getCategoryString())) {
            schedule_details_category_tip.visibility = View.GONE
        } else {
            schedule_details_category_tip.visibility = View.VISIBLE
            schedule_details_category_tip.text = schedule.getCategoryString()
        }
    }

    /**
     * Codes 2 to 6 build their text from the begin date: the weekday, the day of month, the month
     * and day, or values from ZSLunarUtil.solarToLunar. Any other code leaves the label's previous
     * text unchanged.
     */
    private fun initRepeatState(repeatState: Int) {
        when (repeatState) {
            0 -> {
                schedule_details_repeat_tip.setText("不重复")
            }
            1 -> {
                schedule_details_repeat_tip.setText("每天")
            }
            2 -> {
                schedule_details_repeat_tip.setText("每${DateUtils.getWeek(mBeginYear, mBeginMonth, mBeginDay)}")
            }
            3 -> {
                schedule_details_repeat_tip.setText("每月${mBeginDay}日")
            }
            4 -> {
                schedule_details_repeat_tip.setText("每年${mBeginMonth}月${mBeginDay}日")
            }
            5 -> {
                // The monthly lunar label uses index 1 of the returned array. The yearly one below
                // joins index 0 and index 1.
                val lunar=ZSLunarUtil.solarToLunar(mBeginYear, mBeginMonth, mBeginDay)
                schedule_details_repeat_tip.text="农历每月${lunar[1]}号"
            }
            6 -> {
                val lunar=ZSLunarUtil.solarToLunar(mBeginYear, mBeginMonth, mBeginDay)
                schedule_details_repeat_tip.text="农历每年${lunar[0]}${lunar[1]}号"
            }
        }
    }

    /**
     * A new dialog is built on every tap, with isRepeat passed to its constructor. Confirming
     * deletes the schedule, cancels its clock and closes the screen.
     */
    private fun initScheduleDeleteDialog() {
        scheduleDeleteDialog = ScheduleDeleteDialog(this, isRepeat)
        scheduleDeleteDialog?.setOnSelectButtonListener(object : ScheduleDeleteDialog.OnSelectButtonListener {
            override fun sure() {
                ScheduleUtils.deleteScheduleList(schedule)
                Config.cancelScheduleClock(schedule)
                finish()
            }
        })
        scheduleDeleteDialog?.show()
    }

    @SuppressLint("SetTextI18n")
    private fun initScheduleRemind() {
        if (remindList.size <= 0) {
            schedule_details_remind_tip.setText("提醒")
            schedule_details_remind_time.setText("不提醒")
        } else if (remindList.size < 1) {
            return
        } else {
            // Type 1 shows the same text as an empty list. Type 2 shows the start time itself.
            when (remindList[0].type) {
                1 -> {
                    schedule_details_remind_tip.setText("提醒")
                    schedule_details_remind_time.setText("不提醒")
                }
                2 -> {
                    schedule_details_remind_tip.setText("正点提醒")
                    schedule_details_remind_time.setText("$mBeginYear-$mBeginMonth-$mBeginDay  $mBeginHour:${decimalFormat.format(mBeginMinute)}")
                }
                3 -> {
                    schedule_details_remind_tip.setText("5分钟前提醒")
                    // Example: a start of 0:02 minus five minutes lands at 23:57 on the previous
                    // day. The date is therefore re-read from the calendar instead of reusing the
                    // begin parts.
                    val data=TTDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute",-5*60)
                    calendar.time=data
                    // Calendar.MONTH counts from zero, hence the +1 to match the one-based months
                    // stored in the schedule.
                    schedule_details_remind_time.text="${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH)+1}-${calendar.get(Calendar.DAY_OF_MONTH)}" +
                            "  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar.get(Calendar.MINUTE))}"
                }
                4 -> {
                    schedule_details_remind_tip.setText("10分钟前提醒")
                    val data=TTDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute",-10*60)
                    calendar.time=data
                    schedule_details_remind_time.text="${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH)+1}-${calendar.get(Calendar.DAY_OF_MONTH)}" +
                            "  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar.get(Calendar.MINUTE))}"
                }
                5 -> {
                    schedule_details_remind_tip.setText("30分钟前提醒")
                    val data=TTDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute",-30*60)
                    calendar.time=data
                    schedule_details_remind_time.text="${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH)+1}-${calendar.get(Calendar.DAY_OF_MONTH)}" +
                            "  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar.get(Calendar.MINUTE))}"
                }
                6 -> {
                    schedule_details_remind_tip.setText("1小时前提醒")
                    val data=TTDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute",-60*60)
                    calendar.time=data
                    schedule_details_remind_time.text="${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH)+1}-${calendar.get(Calendar.DAY_OF_MONTH)}" +
                            "  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar.get(Calendar.MINUTE))}"
                }
                7 -> {
                    schedule_details_remind_tip.setText("1天前提醒")
                    val data=TTDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute",-24*60*60)
                    calendar.time=data
                    schedule_details_remind_time.text="${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH)+1}-${calendar.get(Calendar.DAY_OF_MONTH)}" +
                            "  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar.get(Calendar.MINUTE))}"
                }
                8 -> {
                    schedule_details_remind_tip.setText("3天前提醒")
                    val data=TTDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute",-3*24*60*60)
                    calendar.time=data
                    schedule_details_remind_time.text="${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH)+1}-${calendar.get(Calendar.DAY_OF_MONTH)}" +
                            "  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar.get(Calendar.MINUTE))}"
                }
                // A custom reminder stores a count in the unit chosen by customType. num converts
                // that count to minutes, and the offset multiplies by 60 like the fixed cases.
                // Example: customType 2 with data 2 gives num 120 and an offset of -7200, twice
                // the one-hour case. If customType is not 1 to 3, num stays 0, the shown time
                // equals the start time and the tip keeps its earlier text.
                9 -> {
                    var num=0
                    when(remindList[0].customType){
                        //分钟
                        1->{
                            schedule_details_remind_tip.setText("${remindList[0].data}分钟前提醒")
                            num=remindList[0].data
                        }
                        //小时
                        2->{
                            schedule_details_remind_tip.setText("${remindList[0].data}小时前提醒")
                            num=remindList[0].data*60
                        }
                        //天
                        3->{
                            schedule_details_remind_tip.setText("${remindList[0].data}天前提醒")
                            num=remindList[0].data*60*24
                        }
                    }
                    val data=TTDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute",-num*60)
                    calendar.time=data
                    schedule_details_remind_time.text="${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH)+1}-${calendar.get(Calendar.DAY_OF_MONTH)}" +
                            "  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar.get(Calendar.MINUTE))}"
                }
            }
        }
    }

    /**
     * The dialog receives the current switch selection. cancel applies the value it reports and
     * sure applies that value's negation. Both paths save the schedule and cancel the clock when
     * the flag ends true, the same as the direct toggle.
     */
    private fun initScheduleRepeatDialog(iSign: Boolean) {
        scheduleRepeatDialog = ScheduleRepeatDialog(this, iSign)
        scheduleRepeatDialog?.setOnSelectButtonListener(object : ScheduleRepeatDialog.OnSelectButtonListener {
            override fun cancel(iSign: Boolean) {
                schedule_details_tip_switch.isSelected = iSign
                schedule.iSign = iSign
                ScheduleUtils.updateSchedule(schedule)
                if (schedule.iSign) Config.cancelScheduleClock(schedule)
            }

            override fun sure(iSign: Boolean) {
                schedule_details_tip_switch.isSelected = !iSign
                schedule.iSign = !iSign
                ScheduleUtils.updateSchedule(schedule)
                if (schedule.iSign) Config.cancelScheduleClock(schedule)
            }
        })
        scheduleRepeatDialog?.show()
    }
}

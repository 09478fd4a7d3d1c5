/*
 * Drives the screen for creating or editing one Schedule. A host passes the object to
 * initScheduleData. initJkView wires the content box, the date dialogs and the setting screens.
 * initJkData then either seeds a new entry with the current time and a default reminder, or loads
 * the stored fields through showScheduleData. The begin and end parts, reminders, repeat code,
 * category and remarks live in fields; each picker or onActivityResult updates them, then
 * initScheduleRemind and initRepeatState redraw their labels from them. Saving goes from
 * addSchedule through the storage permission request to toAddSchedule, which copies the fields
 * into the schedule, stores it, posts an event and finishes the activity.
 */
package com.wx.alarm.ontime.ui.alarm.add

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.adapter.AddScheduleListAdapter
import com.wx.alarm.ontime.bean.CategorySettingBean
import com.wx.alarm.ontime.bean.RemindSettingBean
import com.wx.alarm.ontime.dialog.BeginEndSettingDateDialog
import com.wx.alarm.ontime.dialog.TTCancelReminderDialog
import com.wx.alarm.ontime.ui.alarm.schedule.bean.Schedule
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.alarm.util.ScheduleUtils
import com.wx.alarm.ontime.ui.base.TTBaseFragment
import com.wx.alarm.ontime.util.DateUtils
import com.wx.alarm.ontime.util.TTDateUtils
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTToastUtils
import com.wx.alarm.ontime.util.ZSLunarUtil
import java.text.DecimalFormat
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.tbruyelle.rxpermissions2.RxPermissions
import app.ui.style.applyBackgroundColor

class AddScheduleFragment : TTBaseFragment() {
    /**
     * Set only by initScheduleData, and reading it before that call throws. toAddSchedule writes
     * into this same object, so the caller's instance is the one that gets changed and stored.
     */
    private lateinit var schedule : Schedule

    /**
     * Reminder entries for the schedule. Its size picks the none, single or multiple layout in
     * initScheduleRemind, and the whole list is replaced when the reminder screen returns.
     */
    private var remindList : MutableList<RemindSettingBean>? = mutableListOf()
    private var categoryId = -1
    private var categoryString = ""
    private var remarkString = ""
    /**
     * Repeat code 0 to 6, as read by initRepeatState and saved as repeatSetting.
     */
    private var repeatState = 0
    private var addScheduleListAdapter : AddScheduleListAdapter?= null

    private var beginEndSettingDateDialog : BeginEndSettingDateDialog?= null

    //param
    private var selectDays = 0
    /**
     * Id written into the schedule on save: the existing id when editing, or a fresh one chosen in
     * initJkData for a new entry.
     */
    private var selectId = 0
    /**
     * Begin date parts with a 1-based month, filled from the current time, the stored schedule or
     * the begin dialog. The remind and repeat labels and the saved fields are all derived from
     * them.
     */
    private var mBeginYear = 0
    private var mBeginMonth = 0
    private var mBeginDay = 0
    private var mBeginHour = 0
    private var mBeginMinute = 0
    /**
     * End date parts, where all zero means no end time. Both dialogs clear the end this way, and
     * showScheduleData shows the end only when year, month and day are all positive.
     */
    private var mEndYear = 0
    private var mEndMonth = 0
    private var mEnDay = 0
    private var mEndHour = 0
    private var mEndMinute = 0
    /**
     * Pads minutes to two digits, so hour 9 minute 5 shows as 9:05; hours are not padded.
     */
    private var decimalFormat = DecimalFormat("00")
    /**
     * Captured when the fragment is created, and initJkData reads the current time from it. The
     * reminder branches later overwrite its time as a scratch value, so after a reminder label is
     * drawn it no longer holds the creation time.
     */
    private val calendar = Calendar.getInstance()

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // RxPermissions emits a single true only when both storage permissions are granted.
        RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe {
                if(it){
                    toAddSchedule()
                }else{
                    // On denial the dialog offers two ways out: cancel still saves the schedule,
                    // while open only sends the user to this app's system settings page and saves
                    // nothing.
                    val cancelReminderDialog = TTCancelReminderDialog(requireActivity(), "为确保日程正常提醒，需要您授权相应的储存权限！")
                    cancelReminderDialog.setOpenListen(object : TTCancelReminderDialog.Linsten {
                        override fun cancel() {
                            toAddSchedule()
                        }
                        override fun open() {
                            val intent =  Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            // The package URI built from this app's package name opens this app's
                            // own details page.
                            intent.data = Uri.fromParts("package", requireActivity().packageName, null)
                            startActivity(intent)
                        }
                    })
                    cancelReminderDialog.show()
                }
            }
    }

    /**
     * Loads an existing schedule into the screen. It copies the begin and end parts into the
     * fields, writes the begin and end labels, and copies reminders, repeat code, category and
     * remarks from schedule. It then redraws the reminder and repeat labels; this must come after
     * the fields are set, because both read them.
     */
    @SuppressLint("SetTextI18n")
    private fun showScheduleData(
        mBeginYear: Int,
        mBeginMonth: Int,
        mBeginDay: Int,
        mBeginHour: Int,
        mBeginMinute: Int,
        mEndYear: Int,
        mEndMonth: Int,
        mEnDay: Int,
        mEndHour: Int,
        mEndMinute: Int
    ) {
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

        requireView().findViewById<TextView>(R.id.add_schedule_begin_time_date).text = "$mBeginYear-$mBeginMonth-$mBeginDay  $mBeginHour:${decimalFormat.format(
            mBeginMinute
        )}"
        if(mEndYear > 0 && mEndMonth > 0 && mEnDay > 0){
            requireView().findViewById<TextView>(R.id.add_schedule_end_time_date).text = "$mEndYear-$mEndMonth-$mEnDay  $mEndHour:${decimalFormat.format(
                mEndMinute
            )}"
        }

        // remindList now refers to the schedule's own list object, not a copy.
        remindList = schedule.remindList
        repeatState = schedule.repeatSetting
        categoryId = schedule.categoryId
        categoryString = schedule.categoryString
        remarkString = schedule.remarksString

        // An empty category name falls back to the uncategorized label.
        if(TextUtils.isEmpty(categoryString)){
            requireView().findViewById<TextView>(R.id.add_schedule_type).text = "未分类"
        }else{
            requireView().findViewById<TextView>(R.id.add_schedule_type).text = categoryString
        }
        requireView().findViewById<TextView>(R.id.add_schedule_remarks).text = remarkString

        initScheduleRemind()
        initRepeatState(repeatState)
    }

    /**
     * Sets the repeat label from the repeat code and the begin date, and for codes 0 to 2 also
     * sets the selectDays mask. Codes 3 to 6 change only the label and leave selectDays as it was;
     * any other code changes nothing.
     */
    @SuppressLint("SetTextI18n")
    private fun initRepeatState(repeatState : Int){
        when(repeatState){
            0 -> {
                // Zero here makes toAddSchedule replace the mask with the today or tomorrow
                // marker.
                selectDays = 0
                requireView().findViewById<TextView>(R.id.add_schedule_repeat).text = "不重复"
                return
            }
            1 -> {
                //每天
                selectDays = Config.EVERYDAY_BIT
                requireView().findViewById<TextView>(R.id.add_schedule_repeat).text = "每天"
                return
            }
            2 -> {
                //每几几
                val week = DateUtils.getWeek(mBeginYear,mBeginMonth,mBeginDay)
                if(week != null){
                    when(week){
                        "周日" ->{
                            selectDays = Config.SUNDAY_BIT
                        }
                        "周一" ->{
                            selectDays = Config.MONDAY_BIT
                        }
                        "周二" ->{
                            selectDays = Config.TUESDAY_BIT
                        }
                        "周三" ->{
                            selectDays = Config.WEDNESDAY_BIT
                        }
                        "周四" ->{
                            selectDays = Config.THURSDAY_BIT
                        }
                        "周五" ->{
                            selectDays = Config.FRIDAY_BIT
                        }
                        "周六" ->{
                            selectDays = Config.SATURDAY_BIT
                        }
                        else ->{
                            selectDays = 0
                        }
                    }
                }else{
                    selectDays = 0
                }
                requireView().findViewById<TextView>(R.id.add_schedule_repeat).text = "每$week"
                return
            }
            3 -> {
                //每月几号
                requireView().findViewById<TextView>(R.id.add_schedule_repeat).text = "每月$mBeginDay" + "日"
                return
            }
            4 -> {
                //几月几号
                requireView().findViewById<TextView>(R.id.add_schedule_repeat).text = "每年$mBeginMonth" + "月" + mBeginDay + "日"
                return
            }
            5 -> {
                //农历月
                val ss = ZSLunarUtil.solarToLunar(mBeginYear,mBeginMonth,mBeginDay)
                requireView().findViewById<TextView>(R.id.add_schedule_repeat).text = "农历每月${ss[1]}号"
                return
            }
            6 -> {
                //农历年
                val ss = ZSLunarUtil.solarToLunar(mBeginYear,mBeginMonth,mBeginDay)
                requireView().findViewById<TextView>(R.id.add_schedule_repeat).text = "农历每年${ss[0]+ss[1]}号"
                return
            }
        }
    }

    /**
     * Draws the reminder area from remindList. No entries shows the no-reminder text with the list
     * hidden; one entry shows its lead-time title and the resulting alert time; two or more shows
     * the list, a colored divider and the count. remindList must be non-null here, since every
     * branch dereferences it with !!.
     */
    @SuppressLint("SetTextI18n")
    private fun initScheduleRemind(){
        if(remindList!!.size <= 0){
            requireView().findViewById<RecyclerView>(R.id.rcv_add_schedule).visibility = View.GONE
            requireView().findViewById<View>(R.id.add_schedule_remind_view1).applyBackgroundColor(requireActivity().resources.getColor(R.color.gray_bf, null))
            requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text = "提醒"
            requireView().findViewById<TextView>(R.id.add_schedule_remind).text = "不提醒"
        }else if(remindList!!.size == 1){
            requireView().findViewById<RecyclerView>(R.id.rcv_add_schedule).visibility = View.GONE
            requireView().findViewById<View>(R.id.add_schedule_remind_view1).applyBackgroundColor(requireActivity().resources.getColor(R.color.gray_bf, null))
            // For the single entry, type 1 means no reminder, type 2 the begin time itself, types
            // 3 to 8 fixed lead times and type 9 a custom one. Any other type leaves the title and
            // time as they were.
            when(remindList!![0].type){
                1 ->{
                    requireView().findViewById<RecyclerView>(R.id.rcv_add_schedule).visibility = View.GONE
                    requireView().findViewById<View>(R.id.add_schedule_remind_view1).applyBackgroundColor(requireActivity().resources.getColor(R.color.gray_bf, null))
                    requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text = "提醒"
                    requireView().findViewById<TextView>(R.id.add_schedule_remind).text = "不提醒"
                }
                2 ->{
                    requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text = "正点提醒"
                    requireView().findViewById<TextView>(R.id.add_schedule_remind).text = "$mBeginYear-$mBeginMonth-$mBeginDay  $mBeginHour:${decimalFormat.format(
                        mBeginMinute
                    )}"
                }
                3 ->{
                    requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text = "5分钟前提醒"
                    // The begin time is rebuilt as text and shifted by the lead time times 60 per
                    // minute. The result goes through calendar so the date rolls over: a begin
                    // time of 0:03 with this 5-minute lead shows the previous day at 23:58.
                    val time = TTDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -5*60)
                    calendar.apply { this.time = time }
                    // Calendar months are 0-based, hence the +1 to match the 1-based begin month.
                    requireView().findViewById<TextView>(R.id.add_schedule_remind).text = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH]+1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${decimalFormat.format(calendar[Calendar.MINUTE])}"
                }
                4 ->{
                    requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text = "10分钟前提醒"
                    val time = TTDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -10*60)
                    calendar.apply { this.time = time }
                    requireView().findViewById<TextView>(R.id.add_schedule_remind).text = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH]+1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${decimalFormat.format(calendar[Calendar.MINUTE])}"
                }
                5 ->{
                    requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text = "30分钟前提醒"
                    val time = TTDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -30*60)
                    calendar.apply { this.time = time }
                    requireView().findViewById<TextView>(R.id.add_schedule_remind).text = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH]+1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${decimalFormat.format(calendar[Calendar.MINUTE])}"
                }
                6 ->{
                    requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text = "1小时前提醒"
                    val time = TTDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -60*60)
                    calendar.apply { this.time = time }
                    requireView().findViewById<TextView>(R.id.add_schedule_remind).text = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH]+1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${decimalFormat.format(calendar[Calendar.MINUTE])}"
                }
                7 ->{
                    requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text = "1天前提醒"
                    val time = TTDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -3600*24)
                    calendar.apply { this.time = time }
                    requireView().findViewById<TextView>(R.id.add_schedule_remind).text = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH]+1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${decimalFormat.format(calendar[Calendar.MINUTE])}"
                }
                8 ->{
                    requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text = "3天前提醒"
                    val time = TTDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -3600*24*3)
                    calendar.apply { this.time = time }
                    requireView().findViewById<TextView>(R.id.add_schedule_remind).text = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH]+1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${decimalFormat.format(calendar[Calendar.MINUTE])}"
                }
                9 ->{
                    // Custom reminders scale data by customType: 1 means minutes, 2 hours and 3
                    // days. For customType 2 and data 3 the offset is -3 * 3600 = -10800 and the
                    // title says 3 hours before. Any other customType keeps the begin time and
                    // leaves the title unchanged.
                    val time = when(remindList!![0].customType){
                        1 ->{
                            requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text = "${remindList!![0].data}分钟前提醒"
                            TTDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -remindList!![0].data * 60)
                        }
                        2 ->{
                            requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text = "${remindList!![0].data}小时前提醒"
                            TTDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -remindList!![0].data * 3600)
                        }
                        3 ->{
                            requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text = "${remindList!![0].data}天前提醒"
                            TTDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -remindList!![0].data * 3600 * 24)
                        }
                        else -> {
                            TTDateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", 0*60)
                        }
                    }
                    calendar.apply { this.time = time}
                    requireView().findViewById<TextView>(R.id.add_schedule_remind).text = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH]+1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${decimalFormat.format(calendar[Calendar.MINUTE])}"
                }
            }
        }else{
            requireView().findViewById<RecyclerView>(R.id.rcv_add_schedule).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.add_schedule_remind_view1).applyBackgroundColor(requireActivity().resources.getColor(R.color.colorPrimary, null))
            requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text = "提醒次数"
            requireView().findViewById<TextView>(R.id.add_schedule_remind).text = "${remindList!!.size}次"
            // The begin date is handed to the adapter before the list. While the adapter is still
            // null, both calls are skipped.
            addScheduleListAdapter?.setBeginDate(mBeginYear,mBeginMonth,mBeginDay,mBeginHour,mBeginMinute)
            addScheduleListAdapter?.setList(remindList)
        }
    }

    /**
     * Validates and stores the schedule. Content that is blank after trim shows a toast and stops.
     * Otherwise the fields are copied into schedule, it is inserted through ScheduleUtils, the
     * string event addSchedule is posted on the default EventBus, and the host activity finishes.
     */
    private fun toAddSchedule() {
        val content = requireView().findViewById<EditText>(R.id.add_schedule_edit).text.toString().trim()
        if(TextUtils.isEmpty(content)){
            TTToastUtils.showShort("内容不能为空")
            return
        }
        // A non-repeating schedule is stored as -1 when its begin minute of day (hour*60+minute,
        // e.g. 9:30 = 570) is later than Config.getCurrentDayMinutes(), or -2 when it is not later.
        // Weekly masks stay positive.
        if(selectDays <= 0){
            selectDays = if((mBeginHour*60 + mBeginMinute) > Config.getCurrentDayMinutes()){
                Config.TODAY_BIT
            }else{
                Config.TOMORROW_BIT
            }
        }
        // Recording the id here lets the next new schedule take Config.scheduleId + 1 in
        // initJkData. An edited schedule keeps its lower id, so the counter never goes back to an
        // id in use.
        Config.scheduleId = maxOf(Config.scheduleId, selectId)
        schedule.apply {
            // date is a display string built from the begin parts with year, month and day suffix
            // characters.
            date = (mBeginYear.toString() + "年" + mBeginMonth + "月" + mBeginDay + "日")
            id = selectId
            // Minute of day, e.g. 14:05 gives 14 * 60 + 5 = 845.
            timeInMinutes = (mBeginHour * 60 + mBeginMinute)
            days = selectDays
            this.content = content
            beginYear = mBeginYear
            beginMonth = mBeginMonth
            beginDay = mBeginDay
            beginHour = mBeginHour
            beginMinute = mBeginMinute

            endYear = mEndYear
            endMonth = mEndMonth
            enDay = mEnDay
            endHour = mEndHour
            endMinute = mEndMinute
            this.remindList = this@AddScheduleFragment.remindList
            repeatSetting = repeatState
            this.categoryId = this@AddScheduleFragment.categoryId
            this.categoryString = this@AddScheduleFragment.categoryString
            this.remarksString = remarkString
        }

        ScheduleUtils.insertSchedule(schedule)
        EventBus.getDefault().post("addSchedule")
        requireActivity().finish()
    }

    /**
     * Public entry point for saving. It goes through the permission check, so toAddSchedule runs
     * only once the permission result arrives.
     */
    fun addSchedule(){
        checkAndRequestPermission()
    }

    /**
     * A schedule id of 0 marks a new entry. A new entry gets id 1 when no schedule is stored yet,
     * otherwise one above Config.scheduleId; it takes its begin time from calendar and starts with
     * one default reminder. calendar is read here before initScheduleRemind reuses it. An existing
     * entry keeps its id, restores its content and loads the rest through showScheduleData.
     */
    @SuppressLint("SetTextI18n")
    override fun initJkData() {
        if(schedule.id == 0){
            selectId = if (ScheduleUtils.getScheduleList().size == 0) 1 else Config.scheduleId + 1
            mBeginYear = calendar[Calendar.YEAR]
            mBeginMonth = calendar[Calendar.MONTH]+1
            mBeginDay = calendar[Calendar.DAY_OF_MONTH]
            mBeginHour = calendar[Calendar.HOUR_OF_DAY]
            mBeginMinute = calendar[Calendar.MINUTE]
            requireView().findViewById<TextView>(R.id.add_schedule_begin_time_date).text = "$mBeginYear-$mBeginMonth-$mBeginDay  $mBeginHour:${decimalFormat.format(mBeginMinute)}"
            // The default reminder makes the single-reminder branch draw the first label.
            remindList!!.add(RemindSettingBean(2, 0))
            initScheduleRemind()
        }else{
            selectId = schedule.id
            requireView().findViewById<EditText>(R.id.add_schedule_edit).setText(schedule.content)
            showScheduleData(schedule.beginYear,schedule.beginMonth,schedule.beginDay,schedule.beginHour,schedule.beginMinute,schedule.endYear,schedule.endMonth,
                schedule.enDay,schedule.endHour,schedule.endMinute)
        }
    }

    /**
     * Registers for EventBus, paired with the unregister in onDestroy. It sets up the content box,
     * hooks each row to its dialog or setting screen, and attaches the reminder list adapter.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun initJkView() {
        EventBus.getDefault().register(this)

        requireView().findViewById<EditText>(R.id.add_schedule_edit)?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                var s = text.toString()
                // strip every space the user types
                if (s.contains(" ")) {
                    // Splitting on spaces and joining the pieces drops them. setText fires this
                    // watcher again, but the new text has no spaces, so the second pass does
                    // nothing.
                    val newString = s.split(" ").toTypedArray()
                    val sb = StringBuffer()
                    for (ns in newString) {
                        sb.append(ns)
                    }
                    s = sb.toString()
                    requireView().findViewById<EditText>(R.id.add_schedule_edit)?.setText(s)
                    // The cursor goes to where the edit began: typing a space after ab in abc
                    // gives start 2, so it lands between b and c.
                    requireView().findViewById<EditText>(R.id.add_schedule_edit)?.setSelection(start)
                }
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })

        // Disallowing intercept keeps a scrolling parent from taking the gesture, so the box can
        // scroll its own text. The flag is released on finger up.
        requireView().findViewById<EditText>(R.id.add_schedule_edit)?.setOnTouchListener { view, event ->
            view.parent.requestDisallowInterceptTouchEvent(true)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> {
                    requireView().findViewById<EditText>(R.id.add_schedule_edit)?.isFocusable = true
                    requireView().findViewById<EditText>(R.id.add_schedule_edit)?.isFocusableInTouchMode = true
                    view.parent.requestDisallowInterceptTouchEvent(false)
                }
                // While dragging, focus is turned off so a scroll does not focus the box; finger
                // up turns it back on.
                MotionEvent.ACTION_MOVE ->{
                    requireView().findViewById<EditText>(R.id.add_schedule_edit)?.isFocusable = false
                }
            }
            // Returning false lets the EditText still handle the touch itself.
            false
        }

        //开始时间
        TTRxUtils.doubleClick(requireView().findViewById<TextView>(R.id.add_schedule_begin_time_date), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                // Mode 1 opens the dialog on the begin time, with all current begin and end parts
                // passed in.
                beginEndSettingDateDialog = BeginEndSettingDateDialog(requireContext(),1,mBeginYear,mBeginMonth,mBeginDay,mBeginHour,mBeginMinute,mEndYear,mEndMonth,mEnDay,mEndHour,mEndMinute)
                beginEndSettingDateDialog?.setOnSelectButtonListener(object : BeginEndSettingDateDialog.OnSelectButtonListener {
                    override fun sure(
                        isBegin: Boolean,
                        year: Int,
                        month: Int,
                        day: Int,
                        hour: Int,
                        minute: Int,
                        clearEnd: Boolean
                    ) {
                        mBeginYear = year
                        mBeginMonth = month
                        mBeginDay = day
                        mBeginHour = hour
                        mBeginMinute = minute
                        requireView().findViewById<TextView>(R.id.add_schedule_begin_time_date).text = "$mBeginYear-$mBeginMonth-$mBeginDay  $mBeginHour:${decimalFormat.format(
                            mBeginMinute
                        )}"
                        // clearEnd resets the end parts to zero, the no-end value, and blanks the
                        // end label.
                        if(clearEnd){
                            mEndYear = 0
                            mEndMonth = 0
                            mEnDay = 0
                            mEndHour = 0
                            mEndMinute = 0
                            requireView().findViewById<TextView>(R.id.add_schedule_end_time_date).text = ""
                        }
                        // The reminder and repeat labels depend on the begin date, so both are
                        // redrawn after it changes.
                        initScheduleRemind()
                        initRepeatState(repeatState)

                    }
                })
                beginEndSettingDateDialog?.show()
            }
        })

        //结束时间
        TTRxUtils.doubleClick(requireView().findViewById<TextView>(R.id.add_schedule_end_time_date), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                // Mode 2 opens the dialog on the end time.
                beginEndSettingDateDialog = BeginEndSettingDateDialog(requireContext(),2,mBeginYear,mBeginMonth,mBeginDay,mBeginHour,mBeginMinute,mEndYear,mEndMonth,mEnDay,mEndHour,mEndMinute)
                beginEndSettingDateDialog?.setOnSelectButtonListener(object : BeginEndSettingDateDialog.OnSelectButtonListener{
                    override fun sure(isBegin: Boolean,year: Int, month: Int, day: Int, hour: Int, minute: Int, clearEnd: Boolean) {
                        // Here the isBegin flag picks between storing the chosen end time and
                        // clearing it back to zeros.
                        if(isBegin){
                            mEndYear = year
                            mEndMonth = month
                            mEnDay = day
                            mEndHour = hour
                            mEndMinute = minute
                            requireView().findViewById<TextView>(R.id.add_schedule_end_time_date).text = "$mEndYear-$mEndMonth-$mEnDay  $mEndHour:${decimalFormat.format(
                                mEndMinute
                            )}"
                        }else{
                            mEndYear = 0
                            mEndMonth = 0
                            mEnDay = 0
                            mEndHour = 0
                            mEndMinute = 0
                            requireView().findViewById<TextView>(R.id.add_schedule_end_time_date).text = ""
                        }
                    }
                })
                beginEndSettingDateDialog?.show()
            }
        })

        //设置提醒
        TTRxUtils.doubleClick(requireView().findViewById<TextView>(R.id.add_schedule_remind), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                // The current list is handed to the reminder screen, and the answer is handled in
                // onActivityResult under the same request code.
                ReminderSettingActivity.actionStart(requireActivity(),REQUEST_CODE_REMINDER_SETTING, remindList)
            }
        })

        //设置重复
        TTRxUtils.doubleClick(requireView().findViewById<TextView>(R.id.add_schedule_repeat), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                // The repeat screen receives the current repeat code together with the begin date.
                RepeatSettingActivity.actionStart(requireActivity(), REQUEST_CODE_REPEAT_SETTING, repeatState,mBeginYear,mBeginMonth,mBeginDay)
            }
        })

        //设置日程分类
        TTRxUtils.doubleClick(requireView().findViewById<TextView>(R.id.add_schedule_type), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                CategorySettingActivity.actionStart(requireActivity(),REQUEST_CODE_CATEGORY_SETTING,categoryId,categoryString)
            }
        })

        //设置备注
        TTRxUtils.doubleClick(requireView().findViewById<TextView>(R.id.add_schedule_remarks), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                RemarksSettingActivity.actionStart(requireActivity(), REQUEST_CODE_REMARKS_SETTING,remarkString)
            }
        })

        //多次提醒列表
        requireView().findViewById<RecyclerView>(R.id.rcv_add_schedule).layoutManager = LinearLayoutManager(requireContext(),LinearLayoutManager.VERTICAL,false)
        // The adapter is created here, and initScheduleRemind feeds it only when there are two or
        // more reminders.
        addScheduleListAdapter = AddScheduleListAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_add_schedule).adapter = addScheduleListAdapter
    }

    /**
     * Must be called before initJkData runs, since schedule is lateinit and read there.
     */
    fun initScheduleData(schedule: Schedule) {
        this.schedule = schedule
    }

    /**
     * Distinct request codes let onActivityResult tell which setting screen answered.
     */
    companion object{
        const val REQUEST_CODE_REMINDER_SETTING = 10001
        const val REQUEST_CODE_REPEAT_SETTING = 10002
        const val REQUEST_CODE_CATEGORY_SETTING = 10003
        const val REQUEST_CODE_REMARKS_SETTING = 10004
    }

    override fun setJkLayoutResId(): Int {
        return R.layout.fragment_add_schedule
    }

    /**
     * Only RESULT_OK results are applied. Each code replaces the matching field and redraws its
     * label, so a cancelled screen leaves the current values untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(resultCode == Activity.RESULT_OK){
            when(requestCode){
                REQUEST_CODE_REMINDER_SETTING ->{
                    remindList = data?.getStringArrayListExtra("remindSettingList") as ArrayList<RemindSettingBean>
                    initScheduleRemind()
                }

                REQUEST_CODE_REPEAT_SETTING ->{
                    // A missing repeat extra defaults to 0, the no-repeat code.
                    repeatState = data?.getIntExtra("repeatSettingState",0)!!
                    initRepeatState(repeatState)
                }

                REQUEST_CODE_CATEGORY_SETTING ->{
                    // The category id defaults to 0 when the extra is absent.
                    categoryId = data?.getIntExtra("categoryId",0)!!
                    categoryString = data!!.getStringExtra("categoryString")!!
                    requireView().findViewById<TextView>(R.id.add_schedule_type).text = categoryString
                }

                REQUEST_CODE_REMARKS_SETTING ->{
                    remarkString = data?.getStringExtra("remarkString")!!
                    requireView().findViewById<TextView>(R.id.add_schedule_remarks).text = remarkString
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here matches the register in initJkView.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread. When the posted category's id matches the one chosen here, the
     * category is looked up again by id and its data refreshes the label; other ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(category: CategorySettingBean){
        if(category.id == categoryId){
            val category = ScheduleUtils.getCategoryWithId(category.id)
            requireView().findViewById<TextView>(R.id.add_schedule_type).text = category?.data
        }
    }
}

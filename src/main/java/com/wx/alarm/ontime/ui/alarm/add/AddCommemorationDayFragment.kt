/*
 * Screen for creating or editing a commemoration day: a name without spaces, a date picked in
 * CommemorationDayDialog, and reminder offsets of 0, 1, 3 or 7 days taken from four checkboxes.
 * initCommemorationDayData hands in the entry, and initJkData fills the form from that entry or
 * from today's date. Every date change, whether from loading or from the dialog, goes through
 * showCommemorationDate, which holds the date in mIsLunar, mYear, mMonth and mDay and refreshes
 * the labels. Saving starts at addCommemorationDay, passes the storage permission request and
 * PermissionResultConsumer, and ends in toAddCommemorationDay, which stores the entry, may
 * schedule a clock and finishes the activity.
 */
package com.wx.alarm.ontime.ui.alarm.add

import android.Manifest
import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.dialog.CommemorationDayDialog
import com.wx.alarm.ontime.ui.alarm.commemoration.bean.CommemorationDay
import com.wx.alarm.ontime.ui.alarm.util.CommemorationDayUtils
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.base.TTBaseFragment
import com.wx.alarm.ontime.util.TTDateUtils
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTToastUtils
import com.wx.alarm.ontime.util.ZSCalendarUtil
import com.wx.alarm.ontime.util.ZSLunarUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import com.tbruyelle.rxpermissions2.RxPermissions

class AddCommemorationDayFragment : TTBaseFragment() {
    /**
     * Id written on save. When editing it is the entry's own id; otherwise it is 1 for an empty
     * list or Config.commemorationDayId plus 1.
     */
    private var selectId = 0
    private var mIsLunar = false
    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0
    /**
     * Today's year, month and day at indices 0, 1 and 2. It is the default date of a new entry and
     * the reference for both distance labels.
     */
    private var cDate: IntArray? = ZSCalendarUtil.getCurrentDate()
    private val calendar = Calendar.getInstance()
    /**
     * Formats and parses times of day only, so checkCommemorationDayState compares clock times
     * with no date part.
     */
    private val sdf =  SimpleDateFormat("HH:mm:ss")
    private val strStartTime = "23:55:00"
    private val strEndTime = "23:59:59"
    /**
     * Time of day captured in initJkView. The reminder window check uses this value, not the time
     * of saving.
     */
    private var now = ""
    /**
     * Must be set through initCommemorationDayData before initJkData or toAddCommemorationDay
     * reads it, or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var commemorationDay : CommemorationDay
    private var commemorationDayDialog : CommemorationDayDialog? = null

    override fun setJkLayoutResId(): Int {
        return R.layout.fragment_add_commemoration_day
    }

    @SuppressLint("SetTextI18n")
    override fun initJkView() {
        now = sdf.format(Date())
        calendar.firstDayOfWeek = Calendar.MONDAY
        //添加昵称监听事件
        requireView().findViewById<EditText>(R.id.add_commemoration_day_input_nickname).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Removes every space by splitting on it and joining the pieces, so "a b" becomes
            // "ab". The setText call fires this watcher again, but the new text has no space, so
            // the second pass changes nothing.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val str = s.toString()
                if (str.contains(" ")){
                    var words = s?.toString()?.split(" ")
                    val strBuffer = StringBuffer()
                    for(i in words!!.indices){
                        strBuffer.append(words[i])
                    }
                    requireView().findViewById<EditText>(R.id.add_commemoration_day_input_nickname)?.setText(strBuffer.toString())
                    requireView().findViewById<EditText>(R.id.add_commemoration_day_input_nickname)?.setSelection(start)
                }
            }

            // Shows the current length against a limit of 30, for example "12/30".
            override fun afterTextChanged(s: Editable?) {
                //显示当前输入的字符数量
                requireView().findViewById<TextView>(R.id.add_commemoration_day_nickname_quantity).text = s.toString().length.toString() + "/30"
            }
        })
        //双击事件
        TTRxUtils.doubleClick(requireView().findViewById<TextView>(R.id.add_commemoration_day_choose_date),object : TTRxUtils.OnEvent{
            override fun onEventClick() {
                initCommemorationDayDialog()
            }
        })
    }

    override fun initJkData() {
        // An id of 0 marks a new entry.
        if (commemorationDay.id == 0){
            selectId = if (CommemorationDayUtils.getCommemorationDayList().size == 0){
                1
            }else{
                Config.commemorationDayId + 1
            }
            // A new entry starts on today's solar date.
            showCommemorationDate(false, cDate!![0], cDate!![1], cDate!![2])
        }else{
            selectId = commemorationDay.id
            requireView().findViewById<EditText>(R.id.add_commemoration_day_input_nickname).setText(commemorationDay.nickName)
            showCommemorationDate(
                commemorationDay.isLunar, commemorationDay.mYear, commemorationDay.mMonth, commemorationDay.mDay
            )
            // Ticks the checkbox for each stored offset: 0, 1, 3 and 7 map to the first through
            // fourth box, and any other value is ignored.
            commemorationDay.days.forEach {
                if (it == 0){
                    requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check1).isChecked = true
                }
                if (it == 1){
                    requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check2).isChecked = true
                }
                if (it == 3){
                    requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check3).isChecked = true
                }
                if (it == 7){
                    requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check4).isChecked = true
                }
            }
        }
    }

    /**
     * 处理数据
     */
    @SuppressLint("SetTextI18n")
    private fun showCommemorationDate(isLunar : Boolean, year : Int, month : Int, day : Int){
        // toAddCommemorationDay saves these four fields, so every date change must pass through
        // here.
        mIsLunar = isLunar
        mYear = year
        mMonth = month
        mDay = day
        // The stored numbers are always shown as the solar date, and lunarCalendar entries 0 and 1
        // as the lunar text. isLunar only decides which of the two becomes the main label.
        val lunarCalendar = ZSLunarUtil.solarToLunar(year, month, day)
        if (mIsLunar){
            requireView().findViewById<TextView>(R.id.add_commemoration_day_choose_date).text = "$mYear" + "年" + lunarCalendar[0] + lunarCalendar[1]
            requireView().findViewById<TextView>(R.id.add_commemoration_day_lunar_calendar).text = "公历：" + mYear + "年" + mMonth + "月" + mDay + "日"
        }else{
            requireView().findViewById<TextView>(R.id.add_commemoration_day_choose_date).text = "$mYear" + "年" + mMonth + "月" + mDay + "日"
            requireView().findViewById<TextView>(R.id.add_commemoration_day_lunar_calendar).text = "农历：" + "$mYear" + "年" + lunarCalendar[0] + lunarCalendar[1]
        }
        //距离
        if ((cDate!![0] == mYear && cDate!![1] == mMonth && cDate!![2] == mDay)
            || TTDateUtils.differentDays(Date(mYear - 1900, mMonth - 1, mDay), Date(cDate!![0] - 1900, cDate!![1] - 1, cDate!![2])) % 365 == 0){
            // Reached when the date is today or when the day count from TTDateUtils.differentDays
            // is a whole multiple of 365.
            requireView().findViewById<TextView>(R.id.add_commemoration_day_remaining).text = "今天纪念日"
        }else{
            // Example: a count of 400 gives 400 / 365 + 1 = 2 years and 400 % 365 = 35 days, so
            // the label reads 距离2周年还有330天.
            val differentYears = TTDateUtils.differentDays(Date(mYear - 1900, mMonth - 1, mDay), Date(cDate!![0] - 1900, cDate!![1] - 1, cDate!![2])) / 365 + 1
            val differentDays = TTDateUtils.differentDays(Date(mYear - 1900, mMonth - 1, mDay), Date(cDate!![0] - 1900, cDate!![1] - 1, cDate!![2])) % 365
            requireView().findViewById<TextView>(R.id.add_commemoration_day_remaining).text = "距离" + differentYears + "周年还有" + (365 - differentDays) + "天"
        }
        //已经
        val differentDays = TTDateUtils.differentDays(Date(mYear - 1900, mMonth - 1, mDay), Date(cDate!![0] - 1900, cDate!![1] - 1, cDate!![2]))
        // A count of 0 shows 纪念日当天 instead of a number.
        if (differentDays == 0){
            requireView().findViewById<TextView>(R.id.add_commemoration_day_already).text = "纪念日当天"
        }else{
            requireView().findViewById<TextView>(R.id.add_commemoration_day_already).text = "已经有" + differentDays + "天"
        }
    }

    /**
     * 初始化纪念日设置弹框
     * */
    private fun initCommemorationDayDialog(){
        // The dialog opens on the current selection. Its callback goes through
        // showCommemorationDate, so the labels and the saved fields stay in step.
        commemorationDayDialog = CommemorationDayDialog(requireActivity(), mIsLunar, mYear, mMonth, mDay)
        commemorationDayDialog?.setOnSelectButtonListener(object : CommemorationDayDialog.OnSelectButtonListener {
            override fun toDate(isLunar: Boolean, year: Int, month: Int, day: Int) {
                showCommemorationDate(isLunar, year, month, day)
            }
        })
        commemorationDayDialog?.show()
    }

    /**
     * 初始化纪念日方法
     * */
    fun initCommemorationDayData(commemorationDay: CommemorationDay){
        // Stores the entry that initJkData loads and toAddCommemorationDay fills, so call it
        // before either runs.
        this.commemorationDay = commemorationDay
    }

    /**
     * 添加纪念日
     * */
    fun addCommemorationDay(){
        // Does not save directly. PermissionResultConsumer calls toAddCommemorationDay after the
        // request, including when the permissions are refused and the reminder dialog is
        // cancelled.
        checkAndRequestPermission()
    }

    /**
     * 添加纪念日到存储
     * */
    fun toAddCommemorationDay(){
        // The name is trimmed, so a name made only of spaces counts as empty and nothing is saved.
        val nickName = requireView().findViewById<EditText>(R.id.add_commemoration_day_input_nickname).text.toString().trim()
        if (TextUtils.isEmpty(nickName)){
            TTToastUtils.showShort("请输入纪念日名称")
            return
        }
        // The list is rebuilt from the checkboxes in the order 0, 1, 3, 7.
        // checkCommemorationDayState walks it from the end, so it tries the largest offset first.
        commemorationDay.days.clear()
        if (requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check1).isChecked){
            commemorationDay.days.add(0)
        }else{
            commemorationDay.days.remove(0)
        }
        if (requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check2).isChecked){
            commemorationDay.days.add(1)
        }else{
            commemorationDay.days.remove(1)
        }
        if (requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check3).isChecked){
            commemorationDay.days.add(3)
        }else{
            commemorationDay.days.remove(3)
        }
        if (requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check4).isChecked){
            commemorationDay.days.add(7)
        }else{
            commemorationDay.days.remove(7)
        }
        // Stored here so the next new entry gets this id plus 1. An edited entry keeps its lower
        // id, so the counter never goes back to an id in use.
        Config.commemorationDayId = maxOf(Config.commemorationDayId, selectId)
        // The form values overwrite the entry passed in through initCommemorationDayData, which is
        // then stored.
        commemorationDay.id = selectId
        commemorationDay.nickName = nickName
        commemorationDay.mYear = mYear
        commemorationDay.mMonth = mMonth
        commemorationDay.mDay = mDay
        commemorationDay.isLunar = mIsLunar
        CommemorationDayUtils.insertCommemorationDay(commemorationDay)
        // Runs after the insert, using the same entry with its freshly rebuilt offsets.
        checkCommemorationDayState(commemorationDay)
        // Closes the host activity, so nothing may touch the view after this call.
        requireActivity().finish()
    }

    /**
     * 判断纪念日状态
     * */
    private fun checkCommemorationDayState(commemorationDay : CommemorationDay){
        //如果在当天的指定时间
        if (TTDateUtils.isEffectiveDate(sdf.parse(now), sdf.parse(strStartTime), sdf.parse(strEndTime))){
            // getBirthDay receives the date as "year-month-day" without padding, for example
            // "2020-5-1". Its result is compared with the offsets below.
            val days = TTDateUtils.getBirthDay("${commemorationDay.mYear}-${commemorationDay.mMonth}-${commemorationDay.mDay}")
            if (days < 9){
                // Tries offsets from largest to smallest and schedules only the first one still in
                // the future. Example: days 5, offset 3, so differenceInDay is 2 and the delay is
                // 2880 minus Config.getCurrentDayMinutes().
                for (number in commemorationDay.days.size - 1 downTo 0) {
                    val differenceInDay = days - commemorationDay.days[number]
                    // Minutes left until the offset day, minus the minutes that
                    // Config.getCurrentDayMinutes() reports for today.
                    val remainMinutes = differenceInDay * 24 * 60 - Config.getCurrentDayMinutes()
                    if (remainMinutes > 0){
                        // The delay is passed in seconds, less the seconds field of calendar,
                        // which was read when the fragment was created.
                        Config.setupCommemorationDayClock(commemorationDay, commemorationDay.days[number], remainMinutes * 60 - calendar[Calendar.SECOND])
                        break
                    }
                }
            }
        }
    }

    /**
     * 检查和请求存储权限
     * */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission(){
        // RxPermissions emits a single true only if both storage permissions are granted, and
        // PermissionResultConsumer handles that result.
        RxPermissions(this).request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe(PermissionResultConsumer(this))
    }

}

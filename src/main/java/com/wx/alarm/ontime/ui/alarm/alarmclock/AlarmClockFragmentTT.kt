/*
 * Shows the stored alarms in a list, keeps that list current while the fragment is resumed, and
 * runs the add, edit, delete and toggle flows for normal (type 1) and interval (other types)
 * alarms. On resume it reloads and sorts the list, switches off alarms that have run out, and
 * starts a handler loop that ticks once a second. On each multiple of 60 of the tick counter, it
 * refreshes the rows and passes schedules, birthdays and commemoration days to Config. The adapter
 * and the add or edit screens receive this fragment, whose alarmToggled and edit end in
 * checkAlarmState. That method schedules or cancels the given alarm. The shared alarm field must
 * be set before edit or toEditAlarm runs.
 */
package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.annotation.SuppressLint
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.umeng.analytics.MobclickAgent
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.adapter.TTAlarmListAdapter
import com.wx.alarm.ontime.dialog.TTDeleteReminderDialog
import com.wx.alarm.ontime.ui.alarm.alarmclock.bean.Alarm
import com.wx.alarm.ontime.ui.alarm.alarmclock.interfaces.EditAlarmInterface
import com.wx.alarm.ontime.ui.alarm.alarmclock.interfaces.ToggleAlarmInterface
import com.wx.alarm.ontime.ui.alarm.util.AlarmClockUtils
import com.wx.alarm.ontime.ui.alarm.util.BirthdayUtils
import com.wx.alarm.ontime.ui.alarm.util.CommemorationDayUtils
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.alarm.util.ScheduleUtils
import com.wx.alarm.ontime.ui.alarm.util.TimeUtils
import com.wx.alarm.ontime.ui.base.TTBaseFragment
import com.wx.alarm.ontime.ui.jkguide.TTGuideViewHelper
import com.wx.alarm.ontime.util.TTDateUtils
import com.wx.alarm.ontime.util.TTLogUtils
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTSPUtils
import com.wx.alarm.ontime.util.TTStatusBarUtil
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Implements both callback interfaces, so the fragment itself is handed to the adapter and to the
 * add and edit screens as the listener.
 */
class AlarmClockFragmentTT : TTBaseFragment(), ToggleAlarmInterface,
    EditAlarmInterface {
    companion object {
        /**
         * Lives in the companion, so every instance shares it and it holds only the drawer passed
         * in the latest newInstance call.
         */
        var drawer_layout: DrawerLayout? = null
        /**
         * Stores the drawer before building the fragment; a fragment created any other way leaves
         * drawer_layout null, and the settings button then does nothing.
         */
        fun newInstance(drawer_Layout: DrawerLayout): AlarmClockFragmentTT {
            drawer_layout = drawer_Layout
            return AlarmClockFragmentTT()
        }
    }

    private var TTAlarmListAdapter: TTAlarmListAdapter? = null
    private var alarm: Alarm? = null
    private var alarmSwipeId: String? = null//闹钟条目的swipeId
    /**
     * Seeded from TimeUtils on each resume and raised by one per tick; the minute refresh runs
     * when it is a multiple of 60, e.g. seed 125 gives the first refresh 55 ticks later, at 180.
     */
    private var passedSeconds = 0
    private val ONE_SECOND = 1000.toLong() // 1 second

    /**
     * Replaced on every setupAlarms call; adapter positions index into it, so it must stay the
     * list last given to the adapter.
     */
    private var alarms = ArrayList<Alarm>()
    private val updateHandler: Handler = Handler()

    override fun setJkLayoutResId(): Int {
        return R.layout.fragment_jk_alarm_clock
    }

    /**
     * Shared by setupAlarms and the minute refresh, which both reset it to the current time; the
     * birthday code reads its SECOND field.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Parses only a time of day, so now and both window bounds fall on the same base date and the
     * window check compares clock times only.
     */
    private val sdf = SimpleDateFormat("HH:mm:ss")
    private var now: String = ""
    /**
     * Birthday and commemoration clocks are set up only while now falls between these two times.
     */
    private val strStartTime = "23:55:00"
    private val strEndTime = "23:59:59"

    //初始化
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initJkView() {
        //透明沉浸式
        TTStatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_alarm_clock_top))
        //字体变深色（默认白色，改为黑色true）
        TTStatusBarUtil.darkMode(requireActivity(), true)

        requireView().findViewById<RecyclerView>(R.id.rcv_alarm_list).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        TTAlarmListAdapter = TTAlarmListAdapter(this@AlarmClockFragmentTT)
        requireView().findViewById<RecyclerView>(R.id.rcv_alarm_list).adapter = TTAlarmListAdapter

        // Gives now a real value before the first minute refresh overwrites it.
        now = sdf.format(Date())

        calendar.firstDayOfWeek = Calendar.MONDAY//自定义日历的第一天是从星期一开始的

        //设置
        TTRxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.iv_alarm_setting), object : TTRxUtils.OnEvent {
            // Closes any swiped row first; with drawer_layout null the safe call skips opening the
            // menu.
            override fun onEventClick() {
                closeAlarmClockSwipeId()
                drawer_layout?.openDrawer(Gravity.LEFT, true)//打开左侧菜单
            }
        })
        //添加闹钟
        requireView().findViewById<ImageView>(R.id.bt_alarm).onClick {
            closeAlarmClockSwipeId()

            // The interval label's visibility stands for the picker state: if shown, the four
            // picker views are hidden and the add icon returns, otherwise they are shown with the
            // close icon.
            if (requireView().findViewById<TextView>(R.id.tv_interval_alarm_clock_type).visibility == View.VISIBLE) {
                addAlarmGone()
            } else {
                addAlarmVisible()
            }
        }
        //普通闹钟
        requireView().findViewById<ImageView>(R.id.iv_normal_alarm_clock_type).onClick {
            // The new alarm is kept in the alarm field, which edit reads when the add screen
            // reports back with "add_alarm".
            alarm = Config.createNewAlarm()
            AddNormalAlarmActivity.actionStart(activity!!, alarm!!, this@AlarmClockFragmentTT)
            closeAlarmClockSwipeId()
        }
        //间隔闹钟
        requireView().findViewById<ImageView>(R.id.iv_interval_alarm_clock_type).onClick {
            alarm = Config.createNewAlarm()
            AddIntervalAlarmActivity.actionStart(activity!!, alarm!!, this@AlarmClockFragmentTT)
            closeAlarmClockSwipeId()
        }
        //设置子条目中的删除和编辑按钮
        TTAlarmListAdapter?.addChildClickViewIds(R.id.ll_alarm_delete)
        TTAlarmListAdapter?.addChildClickViewIds(R.id.ll_edit_alarm)

        // Closes the tapped row's swipe layout, keyed by that alarm's id string, before handling
        // the delete or edit button.
        TTAlarmListAdapter?.setOnItemChildClickListener { adapter, view, position ->
            TTAlarmListAdapter!!.binderHelper!!.closeLayout(alarms[position].id.toString())

            if (view.id == R.id.ll_alarm_delete) {
                MobclickAgent.onEvent(requireActivity(), "Delete_Alarm")
                val deleteTipDialog =
                    TTDeleteReminderDialog(requireActivity(), "是否删除该闹钟")
                // Runs only when the user confirms. It removes the alarm at the captured position
                // through AlarmClockUtils, then edit disables and cancels it and reloads the list.
                deleteTipDialog.setSuListen {

                    alarm = alarms[position]

                    alarm?.let { it1 ->
                        AlarmClockUtils.deleteAlarmList(it1)
                    }

                    edit("delete_alarm")
                }
                deleteTipDialog.show()
            } else if (view.id == R.id.ll_edit_alarm) {
                // The field carries the chosen alarm into toEditAlarm, which picks the screen by
                // type.
                alarm = alarms[position]
                toEditAlarm()
            }
        }
        //获取闹钟以及闹钟条目的swipeId
        TTAlarmListAdapter?.setSwipeListener { pos ->
            alarmSwipeId = "$pos"
        }

        //引导view
        showGuide()
    }

    override fun initJkData() {

    }


    override fun onResume() {
        super.onResume()

        // Seeds the counter, reloads the list, then starts the tick loop; a seed that is a
        // multiple of 60 makes the first tick refresh at once.
        passedSeconds = TimeUtils.getPassedSeconds()
        setupAlarms()
        updateCurrentTime()
    }

    override fun onPause() {
        super.onPause()
        // Stops the one-second loop; onResume starts it again, so each resume runs only one.
        updateHandler.removeCallbacksAndMessages(null)
    }

    override fun onStop() {
        super.onStop()
        // Collapses the swiped row and the type picker, so the screen comes back closed after the
        // user leaves.
        closeAlarmClockSwipeId()
        addAlarmGone()
    }

    override fun onDestroy() {
        super.onDestroy()
        TTLogUtils.e("Alarm onDestroy")
    }


    override fun onDestroyView() {
        super.onDestroyView()
        TTLogUtils.e("Alarm onDestroyView")
        // Drops pending ticks so none runs after the view is gone; the tick uses requireActivity,
        // which throws once the fragment is detached.
        updateHandler.removeCallbacksAndMessages(null)
    }

    private fun showGuide() {
        // The flag defaults to false and is set only when the guide is dismissed, so the guide
        // shows again if it was never dismissed.
        val isFirst = TTSPUtils.getInstance().getBoolean("isGuideFirst", false)
        if (!isFirst) {
            TTGuideViewHelper(activity).addView(R.id.bt_alarm, 0)
                .listenter().dismiss {
                    TTSPUtils.getInstance().put("isGuideFirst", true)
                }.show()
        }
    }

    private fun setupAlarms() {
        // On an empty list only the visibility flips; the adapter keeps its earlier rows but stays
        // hidden.
        alarms = AlarmClockUtils.getAlarmList()
        calendar.timeInMillis = System.currentTimeMillis()

        if (alarms.size <= 0) {
            requireView().findViewById<RecyclerView>(R.id.rcv_alarm_list).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_alarm_empty).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.rcv_alarm_list).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_alarm_empty).visibility = View.GONE

            // Orders by Alarm's own natural ordering before the list reaches the adapter.
            alarms.sort()

            //没有下一个闹钟的情况下才会去更新下一个闹钟
            if (Config.getNextAlarm().isEmpty()) {
                // Runs only when Config.getNextAlarm() returns an empty string; each alarm it
                // switches off is saved through AlarmClockUtils.updateAlarm.
                for (model in alarms) {
                    if (model.type == 1) {
                        if (model.days == -1) {//普通闹钟只有单次才需要关闭闹钟（周期闹钟不处理）
                            // A one-shot normal alarm that is still on and whose minute is at or
                            // before now is turned off, e.g. 450 (07:30) against 480 (08:00).
                            if (model.isEnabled && (model.timeInMinutes <= Config.getCurrentDayMinutes())) {
                                model.isEnabled = false
                                AlarmClockUtils.updateAlarm(model)
                            }
                        }
                    } else if (model.type == 2) {
                        val diffTime = model.timeInMinutes - Config.getCurrentDayMinutes()
                        // Date takes years from 1900 and 0-based months; only the days between
                        // the two dates are used.
                        val diffDays = TTDateUtils.differentDays(
                            Date(
                                calendar.get(Calendar.YEAR) - 1900,
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH)
                            ),
                            Date(
                                model.beginDateYear - 1900,
                                model.beginDateMonth - 1,
                                model.beginDateDay
                            )
                        ).toInt()

                        // Minutes from now to the interval start: with diffDays 1, start 420 and
                        // now 1320, diffTime is -900 and totalDiff is -900 + 1440 = 540, so it has
                        // not started.
                        val totalDiff = diffTime + (diffDays * 24 * 60)

                        //说明间隔闹钟已经超过开始时间了 且设置的间隔时间为 0
                        if (model.delayTimeMonth <= 0 && model.delayTimeDay <= 0 && model.delayTimeHour <= 0 && model.delayTimeMinutes <= 0) {
                            // Only interval alarms whose four delays are all zero or less are
                            // turned off once the start has passed; any positive delay keeps the
                            // alarm on.
                            if (model.isEnabled && totalDiff <= 0) {//说明闹钟执行完毕了
                                model.isEnabled = false
                                AlarmClockUtils.updateAlarm(model)
                            }
                        }
                    }
                }
            }
            // Hands the sorted, updated list to the adapter and redraws every row.
            TTAlarmListAdapter?.setNewInstance(alarms)
            TTAlarmListAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Does nothing until a row has been swiped. alarmSwipeId is never cleared, so later calls
     * close the same key again.
     */
    fun closeAlarmClockSwipeId() {
        if (!TextUtils.isEmpty(alarmSwipeId)) {
            TTAlarmListAdapter?.binderHelper!!.closeLayout(alarmSwipeId!!)
        }
    }

    private fun updateCurrentTime() {
        // Everything inside runs once per 60 ticks, e.g. seed 0 refreshes at once and then after
        // 60, 120 and so on.
        if (passedSeconds % 60 == 0) {
            // The birthday and commemoration windows and delays below are checked against this
            // time.
            now = sdf.format(Date())
            calendar.timeInMillis = System.currentTimeMillis()
            TTAlarmListAdapter?.notifyDataSetChanged()

            //更新日程
            updateSchedule()
            //更新生日
            updateBirthday()
            //更新纪念日
            updateCommemorationDay()
        }
        // Reposts itself every second. The chain ends when onPause or onDestroyView clears the
        // handler.
        updateHandler.postDelayed(
            {
                // The counter grows before the recursive call, so the multiple-of-60 check sees
                // the new value.
                passedSeconds++
                updateCurrentTime()
            },
            ONE_SECOND
        )
    }

    private fun updateSchedule() {
        //更新界面上的 日程闹钟
        requireActivity().runOnUiThread {
            // Every schedule is passed to Config.scheduleNextSchedule on each minute refresh.
            val schedulesList = ScheduleUtils.getScheduleList()
            for (schedule in schedulesList) {
                Config.scheduleNextSchedule(schedule)
            }
        }
    }

    private fun updateBirthday() {
        //更新界面上的 生日闹钟
        requireActivity().runOnUiThread {//生日

            // now was set earlier in the same refresh, so this check and the one in
            // updateCommemorationDay see the same time.
            if (TTDateUtils.isEffectiveDate(sdf.parse(now), sdf.parse(strStartTime), sdf.parse(strEndTime))) {
                //说明是在24:00前5分钟范围内
                val birthdayList = BirthdayUtils.getBirthdayList()
                Log.e("updateBirthday----1", "${birthdayList.size}")
                birthdayList.forEach {
                    // The result is used below as a whole day count, multiplied by 24 * 60.
                    val currentBirthdayDiffDay = TTDateUtils.getBirthDay("${it.mYear}-${it.mMonth}-${it.mDay}")
                    Log.e("updateBirthday----2", "$currentBirthdayDiffDay")
                    //当前日期与时间的差值 小于 9

                    if (currentBirthdayDiffDay < 9) {
                        //从最后一天开始，依次往前推
                        for (i in it.days.size - 1 downTo 0) {
                            Log.e("updateBirthday----3", "${it.days[i]}")
                            // Minutes until the reminder that fires days[i] days early: with a day
                            // count of 3, entry "1" and now 1436 (23:56), (3 - 1) * 1440 - 1436
                            // gives 1444. Entries must be numeric strings, since toInt throws
                            // otherwise.
                            val differenceTime =
                                (currentBirthdayDiffDay - it.days[i].toInt()) * 24 * 60 - Config.getCurrentDayMinutes()
                            Log.e("updateBirthday----4", "$differenceTime -- ${Config.getCurrentDayMinutes()}")
                            // Scanning from the last entry, the first positive gap wins and break
                            // stops the scan, so each birthday gets at most one clock per refresh.
                            // The gap is passed in seconds, less the seconds already gone in this
                            // minute.
                            if (differenceTime > 0) {
                                Config.setupBirthdayClock(
                                    it,
                                    it.days[i].toInt(),
                                    differenceTime * 60 - calendar.get(Calendar.SECOND)
                                )//减掉已经过去的秒数
                                break
                            }
                        }
                    }
                }
            }

        }
    }

    private fun updateCommemorationDay() {
        //更新界面上的 纪念日闹钟
        requireActivity().runOnUiThread {//纪念日

            // Works the same way as updateBirthday, using the commemoration list and
            // Config.setupCommemorationDayClock.
            if (TTDateUtils.isEffectiveDate(sdf.parse(now), sdf.parse(strStartTime), sdf.parse(strEndTime))) {
                //说明是在24:00前5分钟范围内
                val commemorationDayList = CommemorationDayUtils.getCommemorationDayList()
                Log.e("updateCommemorationDay----1", "${commemorationDayList.size}")
                commemorationDayList.forEach {
                    val currentCommemorationDayDiffDay = TTDateUtils.getBirthDay("${it.mYear}-${it.mMonth}-${it.mDay}")
                    Log.e("updateCommemorationDay----2", "$currentCommemorationDayDiffDay")
                    //当前日期与时间的差值 小于 9
                    if (currentCommemorationDayDiffDay < 9) {
                        //从最后一天开始，依次往前推
                        for (i in it.days.size - 1 downTo 0) {
                            Log.e("updateCommemorationDay----3", "${it.days[i]}")
                            val differenceTime =
                                (currentCommemorationDayDiffDay - it.days[i].toInt()) * 24 * 60 - Config.getCurrentDayMinutes()
                            Log.e("updateCommemorationDay----4", "$differenceTime -- ${Config.getCurrentDayMinutes()}")
                            if (differenceTime > 0) {
                                Config.setupCommemorationDayClock(
                                    it,
                                    it.days[i].toInt(),
                                    differenceTime * 60 - calendar.get(Calendar.SECOND)
                                )//减掉已经过去的秒数
                                break
                            }
                        }
                    }
                }
            }
        }
    }


    //(1)添加闹钟按钮消失
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun addAlarmGone() {
        // Used by onStop and the add button to fold the picker; it always restores the plain add
        // icon.
        requireView().findViewById<TextView>(R.id.tv_normal_alarm_clock_type).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_normal_alarm_clock_type).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.tv_interval_alarm_clock_type).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_interval_alarm_clock_type).visibility = View.GONE

        requireView().findViewById<ImageView>(R.id.bt_alarm).setImageDrawable(resources.getDrawable(R.mipmap.ic_icon_bottom_add,null))
    }

    //（2）添加闹钟按钮可见
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun addAlarmVisible() {
        requireView().findViewById<TextView>(R.id.tv_normal_alarm_clock_type).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_normal_alarm_clock_type).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.tv_interval_alarm_clock_type).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_interval_alarm_clock_type).visibility = View.VISIBLE

        requireView().findViewById<ImageView>(R.id.bt_alarm).setImageDrawable(resources.getDrawable(R.mipmap.ic_add_close,null))
    }

    //闹钟切换通知
    override fun alarmToggled(alarm: Alarm) {
        // Saves the toggled alarm first, so the schedule or cancel that follows and the redraw
        // both work from the stored state.
        AlarmClockUtils.updateAlarm(alarm)
        checkAlarmState(alarm)
        TTAlarmListAdapter?.notifyDataSetChanged()
    }

    //闹钟状态改变通知（删除和编辑）
    override fun edit(status: String) {
        TTLogUtils.e("edit alarm ${alarm.toString()}")
        // Only "add_alarm" and "delete_alarm" are handled; any other status does nothing. Both
        // branches need the alarm field to be non-null.
        when (status) {
            "add_alarm" -> {
                setupAlarms()
                checkAlarmState(alarm!!)
            }
            "delete_alarm" -> {
                //删除
                alarm!!.isEnabled = false
                // The alarm is already removed from storage, so the reload leaves it out; it was
                // marked off first so that checkAlarmState cancels it.
                setupAlarms()
                checkAlarmState(alarm!!)
            }
        }
    }

    private fun toEditAlarm() {
        // Needs the field set by the row's edit button; a null field throws here.
        val model = alarm!!
        //跳到修改闹钟
        if (model.type == 1) {
            // A type 1 alarm opens the normal screen; every other type opens the interval screen.
            AddNormalAlarmActivity.actionStart(activity!!, model, this@AlarmClockFragmentTT)
        } else {
            AddIntervalAlarmActivity.actionStart(
                activity!!,
                model,
                this@AlarmClockFragmentTT
            )//IntervalAlarmActivity
        }
    }

    /**
     * An enabled alarm goes to the scheduler for its type with false as the second argument; a
     * disabled one is cancelled through Config.cancelAlarmClock.
     */
    private fun checkAlarmState(model: Alarm) {
        if (model.isEnabled) {
            if (model.type == 1) {//普通闹钟
                Config.scheduleNextNormalAlarm(model, false)
            } else {//间隔闹钟
                Config.scheduleNextIntervalAlarm(model, false)
            }
        } else {
            Config.cancelAlarmClock(model)
        }
    }
}

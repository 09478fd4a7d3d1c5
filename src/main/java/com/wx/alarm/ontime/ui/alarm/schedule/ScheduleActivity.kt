/*
 * Shows the stored schedules as a list grouped by date, or an empty-state panel when there are
 * none, and opens AddActivity from the title-bar button or the empty panel. setupSchedules loads
 * the schedules, sorts them by parsed date, groups them and hands the groups to the adapter; it
 * runs from initJkData and again on onRestart, so the list is rebuilt after returning from another
 * screen. The activity is registered with EventBus in initJkView and unregistered in onDestroy,
 * and an "addSchedule" message re-runs Config.scheduleNextSchedule for every stored schedule.
 */
package com.wx.alarm.ontime.ui.alarm.schedule

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.adapter.ScheduleAdapter
import com.wx.alarm.ontime.ui.alarm.add.AddActivity
import com.wx.alarm.ontime.ui.alarm.schedule.bean.Schedule
import com.wx.alarm.ontime.ui.alarm.schedule.bean.TempSchedule
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.alarm.util.ScheduleUtils
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTStatusBarUtil

import java.text.SimpleDateFormat

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import app.ui.style.applyBackgroundResource

class ScheduleActivity : TTBaseActivity() {

    var schedules = arrayListOf<Schedule>()
    var scheduleAdapter: ScheduleAdapter? = null
    /**
     * Used to parse Schedule.date for sorting; a date string not in this pattern makes parse throw
     * and breaks the sort.
     */
    private var df = SimpleDateFormat("yyyy年MM月dd日")

    companion object {
        fun actionStart(activity: Activity) {
            val intent = Intent(activity, ScheduleActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun setJkLayoutId(): Int {
        return R.layout.activity_schedule
    }

    override fun initJkData() {
        setupSchedules()
    }

    override fun initJkView(activityState: Bundle?) {
        TTStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        TTStatusBarUtil.darkMode(this, true)

        findViewById<TextView>(R.id.tv_title).text = "日程列表"
        findViewById<TextView>(R.id.tv_right_title).applyBackgroundResource(R.mipmap.ic_schedule_add)
        findViewById<RecyclerView>(R.id.rcv_schedule_list).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        scheduleAdapter = ScheduleAdapter()
        findViewById<RecyclerView>(R.id.rcv_schedule_list).adapter = scheduleAdapter
        // After this call, String events posted to the default bus reach onEvent on the main
        // thread.
        EventBus.getDefault().register(this)


        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // The title-bar button and the empty panel start the same add flow, each with a fresh
        // schedule from Config.createNewSchedule.
        TTRxUtils.doubleClick(findViewById<TextView>(R.id.tv_right_title), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                AddActivity.actionStartSchedule(this@ScheduleActivity, 0, Config.createNewSchedule())
            }
        })

        TTRxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_schedule_empty), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                AddActivity.actionStartSchedule(this@ScheduleActivity, 0, Config.createNewSchedule())
            }
        })

    }

    // Groups the schedules by their date, one entry per distinct date.
    private fun groupSchedulesByDate(list: ArrayList<Schedule>):List<TempSchedule> {
        var tempSchedules= arrayListOf<TempSchedule>()
        var dateList=arrayListOf<String>()
        list.forEach { schedule->
            dateList.add(schedule.date)
        }
        // distinct keeps the first-seen order, so groups follow the input order; dates [A, A, B]
        // give group A with two schedules, then group B with one.
        dateList.distinct().forEach {
            tempSchedules.add(TempSchedule(it, arrayListOf()))
        }

        // Scans the whole list once per group, which keeps each group's schedules in their input
        // order.
        for (i  in 0 until tempSchedules.size)
            for ( j in 0 until list.size) {
                if (list[j].date== tempSchedules[i].date){
                    tempSchedules[i].tempScheduleBeanList.add(list[j])
                }
            }

        return tempSchedules
    }

    private fun setupSchedules() {
        schedules = ScheduleUtils.getScheduleList()
        if (schedules.size > 0) {
            findViewById<RecyclerView>(R.id.rcv_schedule_list).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_schedule_empty).visibility = View.GONE
            // Sorting before grouping is what makes the groups come out in chronological order.
            schedules.sortWith(Comparator { w1, w2 ->
                return@Comparator df.parse(w1.date).compareTo(df.parse(w2.date))
            })

            // setList is skipped while scheduleAdapter is still null.
            scheduleAdapter?.setList(groupSchedulesByDate(schedules))

        } else {
            // When the list becomes empty, the adapter keeps its old groups; they are only hidden.
            findViewById<RecyclerView>(R.id.rcv_schedule_list).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_schedule_empty).visibility = View.VISIBLE
        }
    }

    private fun updateSchedule() {
        // Reads fresh from ScheduleUtils rather than the cached schedules field, and does not
        // refresh the displayed list.
        ScheduleUtils.getScheduleList().forEach {
            Config.scheduleNextSchedule(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initJkView, so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {
        when (fromMsg) {
            "addSchedule" -> {
                // Skips rescheduling when the message arrives while the activity is closing.
                if (!isFinishing) {
                    updateSchedule()
                }
            }
            else -> {
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads so schedules added or changed while the activity was stopped appear.
        setupSchedules()
    }
}

/*
 * Shows a menu of utility screens and opens the matching screen when an entry is tapped. During
 * view setup it adjusts the top bar with the status-bar helper, then wires six text views to
 * launches. Stopwatch, timer and world time start with plain explicit intents. Schedule, birthday
 * and commemoration go through each activity's own actionStart with the host activity. initJkData
 * and onDismiss have empty bodies.
 */
package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.content.DialogInterface
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.alarm.birthday.BirthdayActivity
import com.wx.alarm.ontime.ui.alarm.commemoration.CommemorationDayActivity
import com.wx.alarm.ontime.ui.alarm.schedule.ScheduleActivity
import com.wx.alarm.ontime.ui.alarm.stopwatch.StopwatchActivity
import com.wx.alarm.ontime.ui.alarm.timer.TimerActivity
import com.wx.alarm.ontime.ui.alarm.worldtime.WorldTimeActivity
import com.wx.alarm.ontime.ui.base.TTBaseFragment
import com.wx.alarm.ontime.util.TTStatusBarUtil
import org.jetbrains.anko.sdk27.coroutines.onClick

class UtilFragment : TTBaseFragment(), DialogInterface.OnDismissListener {

    override fun setJkLayoutResId(): Int {
        return R.layout.fragment_util
    }

    /**
     * requireView() throws IllegalStateException when the fragment has no view yet, so this must
     * run only after the layout has been created.
     */
    override fun initJkView() {
        val mActivity = requireActivity()
        val mRlTop = requireView().findViewById<LinearLayout>(R.id.rl_util_top)
        TTStatusBarUtil.setPaddingSmart(mActivity, mRlTop)
        // onClick attaches a coroutine click handler to the view
        val mTvStopwatch = requireView().findViewById<TextView>(R.id.util_stopwatch)
        mTvStopwatch.onClick {
            // requireContext() is resolved when the tap happens, not at setup, so a tap arriving
            // after the fragment detaches would throw.
            startActivity(Intent(requireContext(), StopwatchActivity::class.java))
        }
        val mTvTimer = requireView().findViewById<TextView>(R.id.util_timer)
        mTvTimer.onClick {
            startActivity(Intent(requireContext(), TimerActivity::class.java))
        }
        val mTvWorldTime = requireView().findViewById<TextView>(R.id.util_world_time)
        mTvWorldTime.onClick {
            startActivity(Intent(requireContext(), WorldTimeActivity::class.java))
        }
        val mTvSchedule = requireView().findViewById<TextView>(R.id.util_schedule)
        mTvSchedule.onClick {
            // These screens are opened through their own static starters, which take the host
            // activity instead of an Intent built here.
            ScheduleActivity.actionStart(requireActivity())
        }
        val mTvBirthday = requireView().findViewById<TextView>(R.id.util_birthday)
        mTvBirthday.onClick {
            BirthdayActivity.actionStart(requireActivity())
        }
        val mTvCommemorationDay = requireView().findViewById<TextView>(R.id.util_commemoration_day)
        mTvCommemorationDay.onClick {
            CommemorationDayActivity.actionStart(requireActivity())
        }
    }

    override fun initJkData() {

    }

    override fun onDismiss(dialog: DialogInterface?) {

    }

}

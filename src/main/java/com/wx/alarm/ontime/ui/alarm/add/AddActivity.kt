/*
 * Hosts three editors (schedule, birthday and commemoration day), switched by a radio group, and
 * sends the save tap to whichever one is showing. A launcher calls one of the companion's
 * actionStart helpers, which store the tab and the item in companion fields before starting the
 * activity. initJkView then drops any leftover fragments, creates the three editors, wires the
 * listeners and opens the tab named by tabIndex. Each tab method styles the radio buttons,
 * switches the shown fragment and hands it the stored item, creating a new one from Config if none
 * was passed. Leaving goes through a confirm dialog, and onDestroy clears the companion fields
 * once the activity is finishing.
 */
package com.wx.alarm.ontime.ui.alarm.add

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.dialog.AddSignOutDialog
import com.wx.alarm.ontime.ui.alarm.birthday.bean.Birthday
import com.wx.alarm.ontime.ui.alarm.commemoration.bean.CommemorationDay
import com.wx.alarm.ontime.ui.alarm.schedule.bean.Schedule
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.FragmentUtils
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTStatusBarUtil

import kotlinx.android.synthetic.main.activity_add.*

import org.jetbrains.anko.sdk27.coroutines.onCheckedChange

class AddActivity : TTBaseActivity() {
    /**
     * Indicator drawn under the selected tab's label; initJkView sets its bounds because
     * setCompoundDrawables draws a drawable at the bounds it already has.
     */
    private var drawable: Drawable? = null
    var mFragmentManager: FragmentManager? = null
    /**
     * Slots are indexed by tab (0 schedule, 1 birthday, 2 commemoration day), the same numbering
     * used by mCurrentIndex, doOnTabSelected and the save dispatch.
     */
    val mFragments = arrayOfNulls<Fragment>(3)
    /**
     * Read by the save click to choose which fragment's save method to call, so it must stay in
     * step with mCurrentFragment.
     */
    var mCurrentIndex = 0
    var mCurrentFragment: Fragment? = null

    private var addSignOutDialog: AddSignOutDialog? = null

    private fun addBirthday() {
        tv_title.text = "创建生日"
        add_birthday.run {
            isSelected = true
            isChecked = true
        }
        add_schedule.setTypeface(null, Typeface.NORMAL)
        add_birthday.setTypeface(null, Typeface.BOLD)
        add_commemoration_day.setTypeface(null, Typeface.NORMAL)
        add_schedule.setCompoundDrawables(null, null, null, null)
        add_birthday.setCompoundDrawables(null, null, null, drawable)
        add_commemoration_day.setCompoundDrawables(null, null, null, null)
        // The switch has to run before the cast below, since it replaces mCurrentFragment; casting
        // first would still see the previous tab's fragment.
        doOnTabSelected(1)
        // With no birthday passed in, a fresh one is stored in the companion, so coming back to
        // this tab later hands the fragment that same object again instead of a new one.
        if (birthday == null) {
            birthday = Config.createNewBirthday()
        }
        (mCurrentFragment as AddBirthdayFragment).initBirthdayData(birthday!!)
    }

    private fun addCommemorationDay() {
        tv_title.text = "创建纪念日"
        add_commemoration_day.run {
            isSelected = true
            isChecked = true
        }
        add_schedule.setTypeface(null, Typeface.NORMAL)
        add_birthday.setTypeface(null, Typeface.NORMAL)
        add_commemoration_day.setTypeface(null, Typeface.BOLD)
        add_schedule.setCompoundDrawables(null, null, null, null)
        add_birthday.setCompoundDrawables(null, null, null, null)
        add_commemoration_day.setCompoundDrawables(null, null, null, drawable)
        doOnTabSelected(2)
        // Same rule as the birthday tab: the created day is kept in the companion and reused on
        // later visits to this tab.
        if (commemorationDay == null) {
            commemorationDay = Config.createNewCommemorationDay()
        }
        (mCurrentFragment as AddCommemorationDayFragment).initCommemorationDayData(commemorationDay!!)
    }

    private fun addFragment() {
        mFragments[0] = AddScheduleFragment() // 添加日程
        mFragments[1] = AddBirthdayFragment() // 添加生日
        mFragments[2] = AddCommemorationDayFragment() // 添加纪念日
    }

    private fun addSchedule() {
        tv_title.text = "添加日程"
        add_schedule.run {
            isSelected = true
            isChecked = true
        }
        add_schedule.setTypeface(null, Typeface.BOLD)
        add_birthday.setTypeface(null, Typeface.NORMAL)
        add_commemoration_day.setTypeface(null, Typeface.NORMAL)
        add_schedule.setCompoundDrawables(null, null, null, drawable)
        add_birthday.setCompoundDrawables(null, null, null, null)
        add_commemoration_day.setCompoundDrawables(null, null, null, null)
        doOnTabSelected(0)
        // Same rule as the other tabs: a schedule created here is kept in the companion and reused
        // when the tab is shown again.
        if (schedule == null) {
            schedule = Config.createNewSchedule()
        }
        (mCurrentFragment as AddScheduleFragment).initScheduleData(schedule!!)
    }

    /**
     * FragmentUtils.switchContent gets the manager, the current and target fragments, the
     * flContent container and the index, and its return value becomes the current fragment.
     */
    private fun doOnTabSelected(index: Int) {
        mCurrentFragment = FragmentUtils.switchContent(
            mFragmentManager,
            mCurrentFragment,
            mFragments[index],
            R.id.flContent,
            index,
            false
        )
        mCurrentIndex = index
    }

    /**
     * A new dialog is built on each call; only its sure() callback finishes the activity, so any
     * other choice leaves the editor open.
     */
    private fun showSignOutDialog() {
        addSignOutDialog = AddSignOutDialog(this)
        addSignOutDialog?.setOnSelectButtonListener(object : AddSignOutDialog.OnSelectButtonListener {
            override fun sure() {
                finish()
            }
        })
        addSignOutDialog?.show()
    }

    /**
     * Removes every fragment the manager still holds, such as ones restored along with the
     * activity, and commits at once so they are gone before addFragment creates fresh editors.
     */
    private fun releaseFragment() {
        val ft = supportFragmentManager.beginTransaction()
        for (fragment in supportFragmentManager.fragments) {
            if (null != fragment) {
                ft.remove(fragment)
                ft.detach(fragment)
            }
        }
        ft.commitNowAllowingStateLoss()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initJkView(savedInstanceState: Bundle?) {
        mFragmentManager = supportFragmentManager
        // Must come before addFragment, or the new editors would sit alongside the old ones in
        // flContent.
        releaseFragment()
        addFragment()
        TTStatusBarUtil.setPaddingSmart(this, rl_top)
        TTStatusBarUtil.darkMode(this, true)
        tv_title.text = "添加日程"
        tv_right_title.text = " 保存 "
        tv_right_title.setTextColor(resources.getColor(R.color.colorPrimary, null))
        drawable = resources.getDrawable(R.drawable.add_tab_indicator, null)
        // Uses the drawable's minimum size as its bounds, without which setCompoundDrawables would
        // draw it at zero size.
        drawable?.setBounds(0, 0, drawable!!.minimumWidth, drawable!!.minimumHeight)
        iv_back.setOnClickListener {
            showSignOutDialog()
        }
        // The when has no else branch, so an mCurrentIndex outside 0..2 makes the save tap do
        // nothing.
        TTRxUtils.doubleClick(tv_right_title, object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                when (mCurrentIndex) {
                    0 -> (mCurrentFragment as AddScheduleFragment).addSchedule()
                    1 -> (mCurrentFragment as AddBirthdayFragment).addBirthday()
                    2 -> (mCurrentFragment as AddCommemorationDayFragment).addCommemorationDay()
                }
            }
        })
        // Every change of the checked button routes to the matching tab method, which restyles the
        // buttons and swaps the fragment.
        add_radio_group.onCheckedChange { _, checkedId ->
            when (checkedId) {
                R.id.add_schedule -> {
                    addSchedule()
                }
                R.id.add_birthday -> {
                    addBirthday()
                }
                R.id.add_commemoration_day -> {
                    addCommemorationDay()
                }
            }
        }
        // The tab to open comes from the companion's tabIndex. Any value outside 0..2 falls back
        // to the schedule tab.
        when (tabIndex) {
            0 -> {
                addSchedule()
            }
            1 -> {
                addBirthday()
            }
            2 -> {
                addCommemorationDay()
            }
            else -> {
                addSchedule()
            }
        }
    }


    override fun initJkData() {

    }

    override fun setJkLayoutId(): Int = R.layout.activity_add

    /**
     * These fields carry the chosen tab and the item to edit from the actionStart helpers into the
     * new activity, since nothing is put in the Intent. onDestroy resets them once the screen
     * finishes.
     */
    companion object {
        var tabIndex = 0
        var schedule: Schedule? = null
        var birthday: Birthday? = null
        var commemorationDay: CommemorationDay? = null
        /**
         * type only sets the tab, so it need not match the item: calling this with type 1 opens
         * the birthday tab, and the stored schedule is used only once the schedule tab is chosen.
         */
        fun actionStartSchedule(activity: Activity, type: Int,schedule: Schedule) {
            tabIndex = type
            Companion.schedule = schedule
            activity.startActivity(Intent(activity, AddActivity::class.java))
        }

        /**
         * Stores the birthday for the birthday tab and the tab index from type, then starts the
         * activity with an empty Intent.
         */
        fun actionStartBirthday(activity: Activity, type: Int,birthday: Birthday) {
            tabIndex = type
            Companion.birthday = birthday
            activity.startActivity(Intent(activity, AddActivity::class.java))
        }

        /**
         * Stores the day for the commemoration tab and the tab index from type, then starts the
         * activity with an empty Intent.
         */
        fun actionStartCommemorationDay(activity: Activity, type: Int,commemorationDay: CommemorationDay) {
            tabIndex = type
            Companion.commemorationDay = commemorationDay
            activity.startActivity(Intent(activity, AddActivity::class.java))
        }
    }

    /**
     * Hands the result to each fragment the manager holds, hidden ones included, so each editor
     * decides whether the request code is its own; an empty list skips the loop.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragmentList = supportFragmentManager.fragments
        if (fragmentList.size > 0) {
            for (fragment in fragmentList) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Back does not close the screen directly; it shows the same confirm dialog as the back arrow,
     * and only its sure() callback finishes.
     */
    override fun onBackPressed() {
        showSignOutDialog()
    }

    /**
     * Resets the shared state so the next launch starts on the schedule tab with no leftover item.
     * A screen rebuilt after a configuration change is not finishing and keeps them.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!isFinishing) return
        tabIndex = 0
        schedule = null
        birthday = null
        commemorationDay = null
    }
}

/*
 * Hosts three tab fragments that share the fragment_content container, plus a drawer fragment in
 * main_nav_view. initJkView creates homeFragment, and setDefaultFragment clears leftover fragments
 * and shows that fragment as the first tab. After that, each tab click builds one transaction: it
 * hides every created fragment, resets all tab visuals through updateDefault, then shows or lazily
 * adds the chosen fragment and highlights its tab. The isSelected flag on ll_one, ll_two and
 * ll_three is the shared state that marks the current tab, and a repeated click on that tab is
 * ignored. onNewIntent reuses the first tab's click path, and leaving by back press takes two
 * presses within two seconds.
 */
package com.wx.alarm.ontime.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import com.gyf.immersionbar.ImmersionBar
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.alarm.alarmclock.AlarmClockFragmentTT
import com.wx.alarm.ontime.ui.alarm.alarmclock.NavigationViewFragmentTT
import com.wx.alarm.ontime.ui.alarm.alarmclock.UtilFragment
import com.wx.alarm.ontime.ui.alarm.alarmclock.ZSCalendarFragment
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import kotlinx.android.synthetic.main.activity_main_zs.*

class MainActivityZs: TTBaseActivity() {

    // Each reference stays null until its fragment is first created. After that the same instance
    // is shown and hidden instead of being added again, so its state is kept while the user
    // switches tabs.
    var homeFragment : AlarmClockFragmentTT? = null
    var calendarFragment : ZSCalendarFragment? = null
    var utilFragment : UtilFragment? = null

    // Time of the last back press that showed the exit toast. It starts at 0, so the first press
    // always gives a gap above 2000 ms.
    var firstTime : Long = 0L
    var loadTime : Long = 0L
    // Only adds hide operations to the caller's transaction and never commits. The caller adds its
    // show or add and commits once, so the switch between tabs happens in a single commit.
    private fun hideFragment(transaction : FragmentTransaction)
    {
        if (homeFragment != null)
        {
            transaction.hide(homeFragment!!)
        }
        if (calendarFragment != null)
        {
            transaction.hide(calendarFragment!!)
        }
        if (utilFragment != null)
        {
            transaction.hide(utilFragment!!)
        }
    }

    private fun setDefaultFragment()
    {
        // Drop fragments left over from an earlier instance before adding the home tab
        val list = supportFragmentManager.fragments
        // Each leftover fragment is removed in its own committed transaction before the home
        // fragment is added.
        if (list.size > 0)
        {
            for(l in list) {
                val beginTransaction = supportFragmentManager.beginTransaction()
                beginTransaction.remove(l)
                beginTransaction.commit()
            }
        }
        val statusBar = ImmersionBar.with(this)
        statusBar.statusBarDarkFont(true)
        statusBar.init()
        val transaction = supportFragmentManager.beginTransaction()
        // Needs homeFragment to be set already; initJkView assigns it just before calling this.
        transaction.add(R.id.fragment_content, homeFragment!!)
        transaction.commit()

        // Marking the first tab selected makes its click handler return early until another tab is
        // chosen.
        tv_one.setTextColor(resources.getColor(R.color.color_00AEFF))
        iv_one.setImageResource(R.mipmap.tab_alarm)
        ll_one.isSelected = true

    }

    // Puts all three tabs in their unselected look, so each click handler only has to highlight
    // its own tab afterwards.
    private fun updateDefault()
    {
        ll_one.isSelected = false
        ll_two.isSelected = false
        ll_three.isSelected = false

        tv_one.setTextColor(resources.getColor(R.color.color_9D9DA9))
        tv_two.setTextColor(resources.getColor(R.color.color_9D9DA9))
        tv_three.setTextColor(resources.getColor(R.color.color_9D9DA9))

        iv_one.setImageResource(R.mipmap.tab_home)
        iv_two.setImageResource(R.mipmap.tab_da)
        iv_three.setImageResource(R.mipmap.tab_util)
    }

    override fun setJkLayoutId() = R.layout.activity_main_zs


    override fun initJkView(savedInstanceState: Bundle?) {
        val statusBar = ImmersionBar.with(this)
        statusBar.apply {
            statusBarDarkFont(true)
            statusBarColor(R.color.color_FFFFFFFF)
            init()
        }

        loadTime = System.currentTimeMillis()
        if (homeFragment == null)
        {
            // The drawer layout is handed to the fragment at creation.
            homeFragment = AlarmClockFragmentTT.newInstance(main_drawer_layout)
        }

        setDefaultFragment()

        main_drawer_layout.addDrawerListener(object : androidx.drawerlayout.widget.DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerOpened(drawerView: View) {

            }

            override fun onDrawerClosed(drawerView: View) {

            }

            override fun onDrawerStateChanged(newState: Int) {

            }

        })

        //抽屉的fragment
        val transaction = supportFragmentManager.beginTransaction()
        // replace rather than add, so the drawer pane holds a single navigation fragment.
        transaction.replace(R.id.main_nav_view, NavigationViewFragmentTT.newInstance(main_drawer_layout))
        transaction.commit()

        ll_one.setOnClickListener {
            // Clicking the tab that is already current does nothing, which avoids an empty
            // transaction and a second add.
            if (ll_one.isSelected)
            {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            hideFragment(transaction)
            updateDefault()
            val statusBar = ImmersionBar.with(this)
            statusBar.apply {
                statusBarDarkFont(true)
                init()
            }
            // Normally already set by initJkView; the null branch creates the fragment and adds it
            // to the same container.
            if (homeFragment == null)
            {
                homeFragment = AlarmClockFragmentTT.newInstance(main_drawer_layout)
                transaction.add(R.id.fragment_content, homeFragment!!)
            }else{
                transaction.show(homeFragment!!)
            }

            tv_one.setTextColor(resources.getColor(R.color.color_00AEFF))
            iv_one.setImageResource(R.mipmap.tab_alarm)
            ll_one.isSelected = true
            transaction.commit()
        }

        ll_two.setOnClickListener {
            if (ll_two.isSelected)
            {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            hideFragment(transaction)
            updateDefault()
            val statusBar = ImmersionBar.with(this)
            statusBar.apply {
                statusBarDarkFont(true)
                init()
            }
            // The calendar fragment is created only on the first visit to this tab.
            if (calendarFragment == null)
            {
                calendarFragment = ZSCalendarFragment()
                transaction.add(R.id.fragment_content, calendarFragment!!)
            }else{
                transaction.show(calendarFragment!!)
            }

            tv_two.setTextColor(resources.getColor(R.color.color_00AEFF))
            iv_two.setImageResource(R.mipmap.tab_da_ed)
            ll_two.isSelected = true
            transaction.commit()
        }

        ll_three.setOnClickListener {
            if (ll_three.isSelected)
            {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            hideFragment(transaction)
            updateDefault()
            val statusBar = ImmersionBar.with(this)
            statusBar.apply {
                statusBarDarkFont(true)
                init()
            }
            // Same lazy creation for the utility fragment on its first visit.
            if (utilFragment == null)
            {
                utilFragment = UtilFragment()
                transaction.add(R.id.fragment_content, utilFragment!!)
            }else{
                transaction.show(utilFragment!!)
            }

            tv_three.setTextColor(resources.getColor(R.color.color_00AEFF))
            iv_three.setImageResource(R.mipmap.tab_util_ed)
            ll_three.isSelected = true
            transaction.commit()
        }
    }

    /**
     * The alarm clock's show-intent (Config.getOpenAlarmTabIntent) asks for the alarm tab.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A missing extra reads as 0 and a null intent compares as null, so neither one switches
        // tabs. performClick runs the first tab's handler, which does nothing if that tab is
        // already selected.
        if (intent?.getIntExtra(Config.OPEN_TAB, 0) == Config.TAB_ALARM) {
            ll_one.performClick()
        }
    }

    override fun onBackPressed() {
        var secondTime = System.currentTimeMillis()
        // Example: a press at 10000 ms with firstTime 0 gives a gap of 10000, which is over 2000,
        // so the toast shows and firstTime becomes 10000. A press at 11500 ms gives a gap of 1500,
        // so the activity finishes.
        if (secondTime - firstTime > 2000)
        {
            Toast.makeText(this,"请再按一次退出程序",Toast.LENGTH_SHORT).show()
            firstTime = secondTime
            return
        }else{
            finish()
        }
    }

    override fun initJkData() {
    }
}

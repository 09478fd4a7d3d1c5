/*
 * Home fragment hosting a ViewPager with custom TabLayout tabs and a navigation drawer. initJkView
 * pads the tab bar for the status bar, builds pager and tabs, and puts NavigationViewFragmentTT in
 * the drawer container. initJkData then reschedules enabled alarms when needed and applies any
 * stored actionType, so setMenuType works whether it is called before or after the view exists.
 */
package com.wx.alarm.ontime.ui.home

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.adapter.TTHomePageAdpater
import com.wx.alarm.ontime.ui.alarm.alarmclock.AlarmClockFragmentTT
import com.wx.alarm.ontime.ui.alarm.alarmclock.NavigationViewFragmentTT
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.base.TTBaseFragment
import com.wx.alarm.ontime.util.TTStatusBarUtil

class HomeFragmentTT : TTBaseFragment() {
    private var tvTabs: Array<String>? = null
    private var ivTabs: IntArray? = null
    private var ivTabsSelect: IntArray? = null


    /**
     * 底部导航
     */
    private fun initBottomNav() {
        // The tab loop below runs over fragments, so the number of pages added here sets how many
        // custom tabs are built and how many entries of the icon and label arrays are read.
        val fragments = ArrayList<Fragment>()
        fragments.add(AlarmClockFragmentTT.newInstance(requireView().findViewById<DrawerLayout>(R.id.drawer_layout)))


        requireView().findViewById<ViewPager>(R.id.viewpager)?.adapter =
            TTHomePageAdpater(childFragmentManager, fragments)
        // setupWithViewPager creates one tab per adapter page, which is why getTabAt(i) below has
        // a tab for each fragment index.
        requireView().findViewById<TabLayout>(R.id.tabLayout)?.setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewpager))
        requireView().findViewById<TabLayout>(R.id.tabLayout)?.tabMode = TabLayout.MODE_FIXED


        ivTabs = intArrayOf(
            R.mipmap.tab_home_alarm,
            R.mipmap.tab_home_world_time,
            R.mipmap.tab_home_stopwatch,
            R.mipmap.tab_home_timer
        )
        ivTabsSelect = intArrayOf(
            R.mipmap.tab_home_alarm_ed,
            R.mipmap.tab_home_world_time_ed,
            R.mipmap.tab_home_stopwatch_ed,
            R.mipmap.tab_home_timer_ed
        )

        tvTabs = arrayOf(
            "闹钟", "世界时间",
            "秒表",
            "计时器"
        )
        for (i in fragments.indices) {
            val v: View = LayoutInflater.from(activity!!).inflate(R.layout.item_home_tab, null, false)

            val ivTab: ImageView = v.findViewById<View>(R.id.ivTab) as ImageView
            val tvTab: TextView = v.findViewById<View>(R.id.tvTab) as TextView
            ivTab.setImageResource(ivTabs!![i])
            tvTab.setText(tvTabs!![i])

            // Tab 0 is selected once the tabs are set up, so its selected icon and highlight color
            // are applied here; the listener is attached afterwards and is not run for that
            // selection.
            if (i == 0) {
                ivTab.setImageResource(ivTabsSelect!![i])
                tvTab.setTextColor(context!!.getColor(R.color.color_00AEFF))
            }
            requireView().findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(i)!!.customView = v
        }
        // A zero indicator height hides the underline, so selection shows only through the icon
        // swap and text color.
        requireView().findViewById<TabLayout>(R.id.tabLayout)?.setSelectedTabIndicatorHeight(0)
        requireView().findViewById<TabLayout>(R.id.tabLayout)?.setOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            // Selection and unselection look up icons in ivTabsSelect and ivTabs by tab.position
            // and switch the text between color_00AEFF and color_9D9DA9.
            override fun onTabSelected(tab: TabLayout.Tab) {
                val view = tab.customView!!
                val ivTab = view.findViewById<View>(R.id.ivTab) as ImageView
                val tvTab = view.findViewById<View>(R.id.tvTab) as TextView
                ivTab.setImageResource(ivTabsSelect!![tab.position])

                tvTab.setTextColor(context!!.getColor(R.color.color_00AEFF))
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val view = tab.customView!!
                val ivTab = view.findViewById<View>(R.id.ivTab) as ImageView
                val tvTab = view.findViewById<View>(R.id.tvTab) as TextView
                ivTab.setImageResource(ivTabs!![tab.position])

                tvTab.setTextColor(context!!.getColor(R.color.color_9D9DA9))
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        // Keeps up to three pages on each side of the current one, so switching tabs does not
        // rebuild their fragments.
        requireView().findViewById<ViewPager>(R.id.viewpager)?.offscreenPageLimit = 3
    }


    override fun initJkView() {
        //1.初始化状态栏
        TTStatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById<TabLayout>(R.id.tabLayout))
        //2.底部导航
        initBottomNav()

        //3.侧滑监听
        requireView().findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(object :
            DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {

            }

            override fun onDrawerOpened(drawerView: View) {

            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerClosed(drawerView: View) {

            }
        })


        //4.侧满布局
        val manager = childFragmentManager
        // The drawer fragment is placed in main_left_drawer_layout through childFragmentManager,
        // so its lifecycle follows this fragment.
        val transaction = manager.beginTransaction()
        transaction.replace(
            R.id.main_left_drawer_layout, NavigationViewFragmentTT.newInstance(
                requireView().findViewById<DrawerLayout>(
                    R.id.drawer_layout
                )
            )
        )
        transaction.commit()
    }

    private var actionType: String? = null

    /**
     * Stores the action and changes page without animation: "alarm" selects page 0, "timer" page
     * 3, anything else or null leaves it alone. Before the view exists, view is null and nothing
     * moves, but initJkData applies the stored value again.
     */
    fun setMenuType(actionType: String?) {
        this.actionType = actionType
        this.actionType?.let { action ->
            when (action) {
                "alarm" -> {
                    view?.findViewById<ViewPager>(R.id.viewpager)?.setCurrentItem(0, false)
                }
                "timer" -> {
                    view?.findViewById<ViewPager>(R.id.viewpager)?.setCurrentItem(3, false)
                }
                else -> {

                }
            }

        }

    }

    override fun initJkData() {
        // An empty next-alarm result from Config triggers rescheduling of the enabled alarms
        // before the stored menu action is applied.
        if (Config.getNextAlarm().isEmpty()) {
            Config.rescheduleEnabledAlarms()
        }

        setMenuType(actionType)
    }

    override fun setJkLayoutResId(): Int {
        return R.layout.fragment_home
    }

}

package com.wx.alarm.ontime.ui.alarm.alarmclock

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.adapter.TTMenuAdapter
import com.wx.alarm.ontime.dialog.TTEarphoneModeDialog
import com.wx.alarm.ontime.ui.alarm.alarmclock.bean.Menu
import com.wx.alarm.ontime.ui.alarm.ring.CoolRingActivityTT
import com.wx.alarm.ontime.ui.base.TTBaseFragment
import com.wx.alarm.ontime.ui.mine.AboutUsActivityTT
import com.wx.alarm.ontime.ui.mine.AlarmStyleActivityTT
import com.wx.alarm.ontime.ui.mine.FeedbackActivityTT
import com.wx.alarm.ontime.ui.mine.ProtectActivityTT
import com.wx.alarm.ontime.ui.web.WebHelper

import org.jetbrains.anko.support.v4.startActivity

class NavigationViewFragmentTT : TTBaseFragment() {

    private var TTMenuAdapter: TTMenuAdapter? = null
    override fun setJkLayoutResId(): Int = R.layout.fragment_navigation_view

    override fun initJkView() {
        // activity!! throws if this runs before the fragment is attached.
        requireView().findViewById<RecyclerView>(R.id.rcv_menu).layoutManager =
            LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        TTMenuAdapter = TTMenuAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_menu).adapter = TTMenuAdapter
    }

    override fun initJkData() {
        val menuList = ArrayList<Menu>()
        menuList.add(Menu("闹钟主题", R.mipmap.icon_menu_0))
        menuList.add(Menu("权限设置", R.mipmap.icon_menu_1))
        menuList.add(Menu("耳机勿扰", R.mipmap.icon_menu_4))
        menuList.add(Menu("炫酷铃声", R.mipmap.icon_menu_5))
        menuList.add(Menu("意见反馈", R.mipmap.icon_menu_3))
        menuList.add(Menu("隐私政策", R.mipmap.icon_menu_6))
        menuList.add(Menu("用户协议", R.mipmap.icon_menu_7))
        menuList.add(Menu("关于我们", R.mipmap.icon_menu_2))

        TTMenuAdapter?.setNewInstance(menuList)
        TTMenuAdapter?.setOnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> {//闹钟主题
                    // Only the theme and permission entries close the drawer before leaving.
                    drawer_layout?.closeDrawers()
                    startActivity<AlarmStyleActivityTT>()
                }
                1 -> {//权限设置
                    drawer_layout?.closeDrawers()
                    startActivity<ProtectActivityTT>()
                }
                2 -> {//耳机勿扰
                    // Throws if the fragment is no longer attached to an activity.
                    TTEarphoneModeDialog(activity!!).show()
                }
                3 -> {//炫酷铃声
                    startActivity<CoolRingActivityTT>()
                }
                4 -> {//意见反馈
                    startActivity<FeedbackActivityTT>()
                }
                5 -> {//隐私政策
                    // Does nothing when the fragment is detached and context is null.
                    context?.let {
                        WebHelper.showWeb(
                            it, "privacy_agreement",
                            "隐私政策", 0
                        )
                    }
                }
                6 -> {//用户协议
                    context?.let {
                        WebHelper.showWeb(it, "user_agreement","用户协议",0)
                    }
                }
                7 -> {//关于我们
                    startActivity<AboutUsActivityTT>()
                }
                else -> {

                }
            }

        }
    }

    companion object {
        /**
         * Lives in the companion, so every instance shares it and each newInstance call overwrites
         * it; when null, the closeDrawers calls do nothing.
         */
        var drawer_layout: DrawerLayout? = null
        fun newInstance(drawerLayout: DrawerLayout?): NavigationViewFragmentTT {
            drawer_layout = drawerLayout
            return NavigationViewFragmentTT()
        }
    }
}

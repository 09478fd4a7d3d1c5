/*
 * Lists the device's current zone followed by the saved cities, keeps their shown times fresh and
 * sends taps to the add and edit screens. On every resume, setupDateTime rebuilds the list from
 * ZonesTimeUtils and starts a Handler loop that ticks once per second. The loop redraws the
 * adapter whenever the second count lands on a whole minute, and onPause clears it. Both child
 * screens are started with REQUEST_CODE_EDIT_CITY.
 */
package com.wx.alarm.ontime.ui.alarm.worldtime

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.umeng.analytics.MobclickAgent
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.adapter.TTTimeZonesAdapter
import com.wx.alarm.ontime.ui.alarm.util.TimeUtils
import com.wx.alarm.ontime.ui.alarm.util.ZonesTimeUtils
import com.wx.alarm.ontime.ui.alarm.worldtime.model.CityItem
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.TTStatusBarUtil

import java.util.TimeZone

/**
 * 世界时间
 */
class WorldTimeActivity : TTBaseActivity() {

    /**
     * Builds a new list with item first and the saved cities after it, so position 0 always holds
     * the given item and the rest keep their stored order.
     */
    private fun insertItem(item: CityItem): MutableList<CityItem> {
        var list = ZonesTimeUtils.getCityList()
        var newList: MutableList<CityItem> = mutableListOf()
        newList.add(item)
        for (it in list) {
            newList.add(it)
        }
        return newList
    }


    /**
     * Starts from TimeUtils.getPassedSeconds on each setup and is then counted up once per tick
     * instead of reading the clock again.
     */
    private var passedSeconds = 0
    private val ONE_SECOND = 1000L

    /**
     * Every adapter call here uses ?., so it is skipped while the adapter is still null.
     */
    private fun setupDateTime() {
        passedSeconds = TimeUtils.getPassedSeconds()
        updateCurrentTime()
        findViewById<TextView>(R.id.bt_add_city).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@WorldTimeActivity, AddCityClockActivityTT::class.java)
                startActivityForResult(intent, REQUEST_CODE_EDIT_CITY)
            }

        })

        // the zone id, which TimeUtils resolves (a short name such as "CST" names another zone)
        var timezone: String = TimeZone.getDefault().id
        // Position 0 is the device zone with nickname "当前时间", which EditWorldTimeActivityTT checks
        // to hide deletion.
        val dataList: MutableList<CityItem> = insertItem(CityItem(0, timezone, "当前时间", ""))
        TTTimeZonesAdapter?.setNewInstance(dataList)
        TTTimeZonesAdapter?.setOnItemClickListener(object : OnItemClickListener {

            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // dataList is captured here, so a tapped position maps into the list built by this
                // call.
                EditWorldTimeActivityTT.actionStart(this@WorldTimeActivity, REQUEST_CODE_EDIT_CITY, dataList[position])
            }
        })
    }

    private val updateHandler = Handler()
    private fun updateCurrentTime() {
        // Redraws only on whole minutes. For example, a count starting at 125 redraws at 180, 240
        // and so on, while a start at 120 redraws at once.
        if (passedSeconds % 60 == 0) {
            TTTimeZonesAdapter?.notifyDataSetChanged()
        }

        // Each tick reschedules itself, so the loop keeps running until onPause removes the
        // pending callbacks.
        updateHandler.postDelayed(object : Runnable {
            override fun run() {
                passedSeconds++
                updateCurrentTime()
            }
        }, ONE_SECOND)
    }

    override fun initJkData() {
    }


    override fun setJkLayoutId(): Int {
        return R.layout.tt_alarm_world_time_activity
    }

    /**
     * The add and edit screens share this code, so onActivityResult cannot tell them apart.
     */
    val REQUEST_CODE_EDIT_CITY = 100

    public var TTTimeZonesAdapter: TTTimeZonesAdapter? = null
    override fun initJkView(savedInstanceState: Bundle?) {

        MobclickAgent.onEvent(this, "World_Time")

        TTStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        TTStatusBarUtil.darkMode(this, true)
        findViewById<TextView>(R.id.tv_title).setText("世界时间")

        findViewById<RecyclerView>(R.id.rcv_zone_time).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        TTTimeZonesAdapter = TTTimeZonesAdapter()
        findViewById<RecyclerView>(R.id.rcv_zone_time).adapter = TTTimeZonesAdapter

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }

        })



    }

    /**
     * RESULT_OK only redraws the current data; the list itself is rebuilt from storage when
     * onResume runs setupDateTime afterwards.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_EDIT_CITY -> {

                if (resultCode == RESULT_OK) {
                    TTTimeZonesAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onPause() {
        super.onPause()
        // Drops the pending tick so the loop stops while the screen is hidden and does not stack
        // with the loop started on the next resume.
        updateHandler.removeCallbacksAndMessages(null)

    }

    override fun onResume() {
        super.onResume()
        setupDateTime()
    }


}

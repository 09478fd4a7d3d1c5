/*
 * Lists every city from a raw JSON array and saves the one the user taps. initJkView sets up the
 * list and its tap handler, and initJkData then reads the file and fills the adapter. The tap
 * handler reads the adapter's data by position, so it acts only on the cities that load put there.
 * A city with an id that is already saved replaces the saved one.
 */
package com.wx.alarm.ontime.ui.alarm.worldtime

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.adapter.TTTimeZonesAdapter
import com.wx.alarm.ontime.ui.alarm.util.ZonesTimeUtils
import com.wx.alarm.ontime.ui.alarm.worldtime.model.CityItem
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.TTStatusBarUtil

import java.io.InputStreamReader

/**
 * 添加城市: the cities of res/raw/tools_cities.json, each with its time now; a tap saves the city
 * to the world clocks and returns RESULT_OK to WorldTimeActivity.
 */
class AddCityClockActivityTT : TTBaseActivity() {

    private val cityAdapter = TTTimeZonesAdapter()

    override fun setJkLayoutId(): Int = R.layout.activity_add_city_clock

    override fun initJkView(savedInstanceState: Bundle?) {
        TTStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        TTStatusBarUtil.darkMode(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.rcv_city)
        list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        list.adapter = cityAdapter
        cityAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The city is saved before the result is set, so the saved list already holds it
                // when the caller resumes.
                ZonesTimeUtils.insertCity(cityAdapter.data[position])
                setResult(RESULT_OK)
                finish()
            }
        })
    }

    override fun initJkData() {
        // The file must be a JSON array of CityItem objects. use closes the reader even if parsing
        // throws.
        val cities = InputStreamReader(resources.openRawResource(R.raw.tools_cities), Charsets.UTF_8).use {
            Gson().fromJson(it, Array<CityItem>::class.java)
        }
        cityAdapter.setNewInstance(cities.toMutableList())
    }
}

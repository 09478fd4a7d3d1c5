/*
 * Shows a list of TimeParameterBean items in a vertical RecyclerView, on a screen with a back
 * button. Callers hand the list over through actionStart, which stores it in a companion field
 * before starting the activity. initJkData later reads that field and gives it to the adapter, so
 * the list has to be set before the screen builds its data.
 */
package com.wx.alarm.ontime.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.adapter.SZHourYJAdapter
import com.wx.alarm.ontime.bean.TimeParameterBean
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.TTStatusBarUtil

class SZHourYJDetailActivity : TTBaseActivity() {

    companion object {
        /**
         * Shared by every instance and kept after the screen closes. The next actionStart call
         * replaces it.
         */
        var mData: ArrayList<TimeParameterBean>? = null
        fun actionStart(context: Context, data: ArrayList<TimeParameterBean>?) {
            val intent = Intent(context, SZHourYJDetailActivity::class.java)
            mData = data
            context.startActivity(intent)
        }
    }

    override fun setJkLayoutId(): Int {
        return R.layout.activity_hour_yj_detail
    }

    override fun initJkView(savedInstanceState: Bundle?) {
        TTStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.hour_yj_detail_rl_top))
        TTStatusBarUtil.darkMode(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun initJkData() {
        // If the layout has no rcv_hour view, the method returns and the list is never built.
        if (findViewById<RecyclerView>(R.id.rcv_hour) == null) {
            return
        }
        val hourAdapter = SZHourYJAdapter()
        findViewById<RecyclerView>(R.id.rcv_hour).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rcv_hour).adapter = hourAdapter
        hourAdapter.setNewInstance(mData)
    }

}

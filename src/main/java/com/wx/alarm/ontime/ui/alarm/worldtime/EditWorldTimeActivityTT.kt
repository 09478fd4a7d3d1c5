/*
 * Shows one world-clock city for editing: its nickname, its current time on a circular picker and
 * in hour and minute fields, and its date. It also lets the user delete the city. The city arrives
 * through the companion's shared field, which actionStart sets just before starting the activity,
 * so initJkData and the delete handler read whatever was set last. Deleting goes through a
 * confirmation dialog, removes the city from ZonesTimeUtils' stored list and returns RESULT_OK so
 * the caller can refresh.
 */
package com.wx.alarm.ontime.ui.alarm.worldtime

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.dialog.TTDeleteReminderDialog
import com.wx.alarm.ontime.ttalarmclock.widget.CirclePicker
import com.wx.alarm.ontime.ui.alarm.util.TimeUtils
import com.wx.alarm.ontime.ui.alarm.util.ZonesTimeUtils
import com.wx.alarm.ontime.ui.alarm.worldtime.model.CityItem
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTStatusBarUtil

/**
 *
 * Description:编辑城市
 */

class EditWorldTimeActivityTT : TTBaseActivity() {

    companion object {

        /**
         * Shared by all instances rather than held per activity; it keeps the city from the last
         * actionStart call and is null when no item was given.
         */
        var mCityBean: CityItem? = null
        /**
         * The item is stored before the activity starts because no extras are put on the Intent;
         * the result comes back to the caller's onActivityResult under requestCode.
         */
        fun actionStart(activity: Activity, requestCode: Int, item: CityItem? = null) {
            this.mCityBean = item
            activity.startActivityForResult(Intent(activity, EditWorldTimeActivityTT::class.java), requestCode)
        }
    }

    override fun initJkData() {
        val tvName = findViewById<TextView>(R.id.tv_name)
        tvName.setText(mCityBean?.nickName)
        // The zone's time comes back as text and is split on ':'; for "09:30" the picker gets
        // getFloatAngle(9, 30) and the fields show "09" and "30".
        val star = TimeUtils.getZonesTime(mCityBean?.zoneName!!)

        val split = star.split(":")

        val picker = findViewById<CirclePicker>(R.id.timer)
        picker.setInitialTime(TimeUtils.getFloatAngle(split.get(0).toInt(), split.get(1).toInt()))

        // The hour and minute fields are filled only when the split gives exactly two parts;
        // otherwise they keep their layout values.
        if (split.size == 2) {

            findViewById<TextView>(R.id.tv_hour).setText(split.get(0))
            findViewById<TextView>(R.id.tv_minute).setText(split.get(1))
        }


        val style = TimeUtils.getFormattedDate(mCityBean?.zoneName!!)
        // Only an exactly two-part result fills the date and real-time fields, so any other number
        // of '-' pieces leaves both unset.
        val split1 = style.split("-")

        if (split1.size == 2) {
            findViewById<TextView>(R.id.tv_date).setText(split1.get(0))
            findViewById<TextView>(R.id.tv_real_time).setText(split1.get(1))
        }


    }

    override fun initJkView(savedInstanceState: Bundle?) {
        TTStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        TTStatusBarUtil.darkMode(this, true)
        findViewById<TextView>(R.id.tv_title).setText("编辑世界时间")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }

        })

        // The city-list button closes the screen without setting a result, the same as back.
        findViewById<TextView>(R.id.bt_city_list).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }

        })

        // WorldTimeActivity gives the device's own zone this nickname, so that entry gets no
        // delete area.
        if (mCityBean?.nickName.equals("当前时间")) {
            findViewById<LinearLayout>(R.id.ll_delete_city).visibility = View.GONE
        }

        // The dialog is built on each click, and the city is deleted only after the user confirms
        // in it.
        TTRxUtils.doubleClick(findViewById<TextView>(R.id.bt_delete_city), object : TTRxUtils.OnEvent {
            override fun onEventClick() {

                val context = this@EditWorldTimeActivityTT
                val alertDialog = TTDeleteReminderDialog(context, "是否删除该城市时间")
                alertDialog.setSuListen(object : TTDeleteReminderDialog.Linsten {
                    override fun onClick() {
                        // Removes the stored city; RESULT_OK then tells the list screen to redraw
                        // before this screen closes.
                        ZonesTimeUtils.deleteCityList(mCityBean!!)
                        setResult(RESULT_OK)
                        finish()
                    }

                })
                alertDialog.show()

            }

        })


    }

    override fun setJkLayoutId(): Int {
        return R.layout.tt_alarm_activity_time_edit;
    }


}

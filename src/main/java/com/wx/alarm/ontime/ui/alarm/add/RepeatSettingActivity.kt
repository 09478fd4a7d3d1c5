/*
 * Lets the user pick how an entry repeats: 0 for once, 1 for daily, 2 for weekly on the weekday of
 * a given begin date. actionStart stores the starting mode and that date in companion fields, then
 * launches the screen for a result. initJkView reads these fields to check the matching radio
 * button, and the radio listener writes each new choice back into repeatState. Saving returns
 * repeatState with RESULT_OK, while leaving with an unsaved change goes through a
 * ReminderSettingDialog first.
 */
package com.wx.alarm.ontime.ui.alarm.add

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.dialog.ReminderSettingDialog
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.DateUtils
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTStatusBarUtil
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange

class RepeatSettingActivity : TTBaseActivity() {

    var reminderSettingDialog: ReminderSettingDialog? = null

    /**
     * Builds and shows a new dialog on each call. Its sure callback finishes without calling
     * setResult, so the caller gets RESULT_CANCELED and the edited mode is not returned.
     */
    private fun initReminderSettingDialog() {
        reminderSettingDialog = ReminderSettingDialog(this@RepeatSettingActivity)
        reminderSettingDialog?.setOnSelectButtonListener(object :
            ReminderSettingDialog.OnSelectButtonListener {
            override fun sure() {
                finish()
            }
        })
        reminderSettingDialog?.show()
    }

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun initJkView(savedInstanceState: Bundle?) {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        TTStatusBarUtil.setPaddingSmart(this, rlTop)
        TTStatusBarUtil.darkMode(this, true)
        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.text = "重复设置"
        val tv_right_title = findViewById<TextView>(R.id.tv_right_title)
        tv_right_title.text = " 保存 "
        findViewById<TextView>(R.id.tv_right_title).setTextColor(resources.getColor(R.color.theme_color1,null))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Compares against the value passed to actionStart, so picking another option and
                // then the original again counts as unchanged and exits directly.
                if(defaultRepeatState == repeatState){
                    finish()
                }else{
                    initReminderSettingDialog()
                }
            }
        })
        TTRxUtils.doubleClick(findViewById<TextView>(R.id.tv_right_title), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                val intent = Intent()
                // The result carries only the mode number under this key, not the label text.
                intent.putExtra("repeatSettingState", repeatState);
                setResult(RESULT_OK, intent)
                finish()
            }
        })
        // Maps each radio id to a mode and refreshes the summary label. It is registered before
        // the initial check below, so that check can also reach it with the value already in
        // repeatState.
        findViewById<RadioGroup>(R.id.schedule_repeat_radio_all).onCheckedChange { _, checkedId ->
            when (checkedId) {
                R.id.schedule_repeat_radio_one -> {
                    //一次性
                    repeatState = 0
                    findViewById<TextView>(R.id.repeat_setting_checked).text = "不重复"
                }
                R.id.schedule_repeat_radio_two -> {
                    repeatState = 1
                    findViewById<TextView>(R.id.repeat_setting_checked).text =
                        "每天"
                }
                R.id.schedule_repeat_radio_three -> {
                    repeatState = 2
                    // The weekly label uses the begin date stored by actionStart, not the current
                    // date.
                    findViewById<TextView>(R.id.repeat_setting_checked).text =
                        "每" + DateUtils.getWeek(beginYear, beginMonth, beginDay)
                }
            }
        }
        // Restores the incoming mode; a value outside 0 to 2 leaves every button unchecked and the
        // label unchanged.
        when (repeatState) {
            0 -> {
                findViewById<RadioButton>(R.id.schedule_repeat_radio_one).isSelected = true
                findViewById<RadioButton>(R.id.schedule_repeat_radio_one).isChecked = true
                findViewById<TextView>(R.id.repeat_setting_checked).text = "不重复"
            }
            1 -> {
                findViewById<RadioButton>(R.id.schedule_repeat_radio_two).isSelected = true
                findViewById<RadioButton>(R.id.schedule_repeat_radio_two).isChecked = true
                findViewById<TextView>(R.id.repeat_setting_checked).text =
                    "每天"
            }
            2 -> {
                findViewById<RadioButton>(R.id.schedule_repeat_radio_three).isSelected = true
                findViewById<RadioButton>(R.id.schedule_repeat_radio_three).isChecked = true
                findViewById<TextView>(R.id.repeat_setting_checked).text =
                    "每" + DateUtils.getWeek(beginYear, beginMonth, beginDay)
            }
        }


    }

    override fun initJkData() {
    }

    companion object {
        /**
         * These fields are shared by all instances and outlive the activity. actionStart must set
         * them before each launch, or the screen shows whatever the last call left.
         */
        var defaultRepeatState = 0
        var repeatState = 0
        var beginYear = 0
        var beginMonth = 0
        var beginDay = 0

        fun actionStart(
            activity: Activity,
            requestCode: Int,
            repeatSetting: Int,
            year: Int,
            month: Int,
            day: Int
        ) {
            defaultRepeatState = repeatSetting
            repeatState = repeatSetting
            beginYear = year
            beginMonth = month
            beginDay = day
            activity.startActivityForResult(
                Intent(activity, RepeatSettingActivity::class.java),
                requestCode
            )
        }
    }

    override fun setJkLayoutId(): Int {
        return R.layout.activity_repeat_setting
    }

    override fun onBackPressed() {
        // Same rule as the back icon: the system back key leaves at once only when the mode still
        // matches the one passed in.
        if(defaultRepeatState == repeatState){
            finish()
        }else{
            initReminderSettingDialog()
        }
    }

}

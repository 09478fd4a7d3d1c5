/*
 * Shows a help menu that sends each row to HelpNotesDetailsActivity and the top-right button to
 * FeedbackActivityTT. Every row passes only a label string, and that string is all
 * HelpNotesDetailsActivity receives from this screen to tell the entries apart. All setup runs in
 * initJkView, and initJkData is left empty.
 */
package com.wx.alarm.ontime.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTStatusBarUtil

import app.ui.style.applyBackgroundResource
import app.ui.launch.internal.ActivityLauncher

class HelpNotesActivity : TTBaseActivity() {

    companion object {
        /**
         * Takes an Activity rather than a plain Context, so the new screen starts in the caller's
         * task without needing a new-task flag.
         */
        fun actionStart(activity: Activity) {
            activity.startActivity(Intent(activity, HelpNotesActivity::class.java))
        }
    }

    override fun setJkLayoutId(): Int {
        return R.layout.activity_help_notes
    }

    override fun initJkView(savedInstanceState: Bundle?) {

        TTStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        TTStatusBarUtil.darkMode(this, true)
        findViewById<TextView>(R.id.tv_title).text = "帮助须知"
        // The right-hand title view serves as an icon. Its background is set to the feedback
        // image, and its text is not set here.
        findViewById<TextView>(R.id.tv_right_title).applyBackgroundResource(R.mipmap.ic_help_feedback)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // Uses a plain click listener, unlike the rows below, which go through
        // TTRxUtils.doubleClick.
        findViewById<TextView>(R.id.tv_right_title).setOnClickListener {
            ActivityLauncher.startActivity(
                this@HelpNotesActivity,
                FeedbackActivityTT::class.java
            )
        }

        // Each row follows the same pattern with its own label. Adding a row means a new view id
        // here plus a label the details screen can handle.
        TTRxUtils.doubleClick(findViewById<TextView>(R.id.help_notes_vivo), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                HelpNotesDetailsActivity.actionStartHelpNotesDetails(this@HelpNotesActivity, "vivo")
            }
        })

        TTRxUtils.doubleClick(findViewById<TextView>(R.id.help_notes_oppo), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                HelpNotesDetailsActivity.actionStartHelpNotesDetails(this@HelpNotesActivity, "oppo")
            }
        })

        TTRxUtils.doubleClick(findViewById<TextView>(R.id.help_notes_xiaomi), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                HelpNotesDetailsActivity.actionStartHelpNotesDetails(this@HelpNotesActivity, "小米")
            }
        })

        TTRxUtils.doubleClick(findViewById<TextView>(R.id.help_notes_huawei), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                HelpNotesDetailsActivity.actionStartHelpNotesDetails(this@HelpNotesActivity, "华为")
            }
        })

        TTRxUtils.doubleClick(findViewById<TextView>(R.id.help_notes_360), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                // Labels are passed exactly as written, including Chinese text, so editing one
                // changes the key the details screen receives.
                HelpNotesDetailsActivity.actionStartHelpNotesDetails(this@HelpNotesActivity, "360手机卫士")
            }
        })

        TTRxUtils.doubleClick(findViewById<TextView>(R.id.help_notes_baidu), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                HelpNotesDetailsActivity.actionStartHelpNotesDetails(this@HelpNotesActivity, "百度手机卫士")
            }
        })

        TTRxUtils.doubleClick(findViewById<TextView>(R.id.help_notes_liebao), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                HelpNotesDetailsActivity.actionStartHelpNotesDetails(this@HelpNotesActivity, "猎豹清理大师")
            }
        })

        TTRxUtils.doubleClick(findViewById<TextView>(R.id.help_notes_tencent), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                HelpNotesDetailsActivity.actionStartHelpNotesDetails(this@HelpNotesActivity, "腾讯手机管家")
            }
        })
    }

    /**
     * Has nothing to load, because every view is wired in initJkView.
     */
    override fun initJkData() {

    }
}

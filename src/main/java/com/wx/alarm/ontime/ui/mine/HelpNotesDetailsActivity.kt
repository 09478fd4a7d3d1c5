/*
 * Shows a help screen with a title and a guide image, both chosen by a title string passed in when
 * the screen is opened. The companion's launcher stores that string in a shared static field and
 * then starts the activity, so the screen has no Intent extra to read. initJkView builds the
 * header and its buttons from that field, and initJkData picks the image from it.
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
import com.wx.alarm.ontime.util.TTStatusBarUtil
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.startActivity

class HelpNotesDetailsActivity : TTBaseActivity() {

    companion object {
        /**
         * Static and shared by every instance, so it holds only the most recent title; it starts
         * out empty and goes back to empty if the process is recreated.
         */
        private var titleString = ""

        fun actionStartHelpNotesDetails(activity: Activity, title: String) {
            // Must be set before startActivity so the new screen can read it; a second call made
            // before the first screen reads it overwrites the value.
            this@Companion.titleString = title
            activity.startActivity(Intent(activity, HelpNotesDetailsActivity::class.java))
        }
    }

    override fun initJkView(savedInstanceState: Bundle?) {
        TTStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        TTStatusBarUtil.darkMode(this, true)

        // The title is shown after a fixed prefix, so a title of "oppo" displays as "帮助须知-oppo".
        findViewById<TextView>(R.id.tv_title).text = "帮助须知-$titleString"
        findViewById<TextView>(R.id.tv_right_title).backgroundResource = R.mipmap.ic_help_feedback
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            this.finish()
        }
        findViewById<TextView>(R.id.tv_right_title).setOnClickListener {
            // The right header view shows an icon as its background and opens the feedback screen.
            startActivity<FeedbackActivityTT>()
        }
        // A second close control on the page, which ends this activity just like the header back
        // arrow.
        findViewById<TextView>(R.id.help_notes_details_back).setOnClickListener {
            finish()
        }
    }

    override fun setJkLayoutId(): Int {
        return R.layout.activity_help_notes_details
    }

    override fun initJkData() {
        // Shows the guide image that matches the chosen phone brand or security app
        when (titleString) {
            "百度手机卫士" -> {
                findViewById<ImageView>(R.id.help_notes_details_image).backgroundResource = R.mipmap.help_baidu
            }
            "腾讯手机管家" -> {
                findViewById<ImageView>(R.id.help_notes_details_image).backgroundResource = R.mipmap.help_tencent
            }
            "华为" -> {
                findViewById<ImageView>(R.id.help_notes_details_image).backgroundResource = R.mipmap.help_huawei
            }
            "小米" -> {
                findViewById<ImageView>(R.id.help_notes_details_image).backgroundResource = R.mipmap.help_xiaomi
            }
            "oppo" -> {
                findViewById<ImageView>(R.id.help_notes_details_image).backgroundResource = R.mipmap.help_oppo
            }
            "vivo" -> {
                findViewById<ImageView>(R.id.help_notes_details_image).backgroundResource = R.mipmap.help_vivo
            }
            "360手机卫士" -> {
                findViewById<ImageView>(R.id.help_notes_details_image).backgroundResource = R.mipmap.help_360
            }
            "猎豹清理大师" -> {
                findViewById<ImageView>(R.id.help_notes_details_image).backgroundResource = R.mipmap.help_liebao
            }
        }
    }

}

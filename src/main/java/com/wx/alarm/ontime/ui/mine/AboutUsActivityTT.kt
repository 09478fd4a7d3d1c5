/*
 * Shows a fixed about screen with a back button that closes it, status bar padding and dark icons
 * on the top bar, a title, and the app version.
 */
package com.wx.alarm.ontime.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.TTAppUtils
import com.wx.alarm.ontime.util.TTStatusBarUtil

/**
 * 关于我们
 */
class AboutUsActivityTT : TTBaseActivity() {

    override fun setJkLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun initJkView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun initJkData() {
        TTStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        TTStatusBarUtil.darkMode(this, true)

        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        // Prefixes the version name with V, so a version name of 1.2 shows as V1.2.
        findViewById<TextView>(R.id.tv_version).text = "V${TTAppUtils.getAppVersionName()}"
    }
}

/*
 * Shows a contact screen whose one action copies a fixed number to the clipboard. The top bar and
 * back button are set up in initJkView, and the copy handler is attached in initJkData.
 */
package com.wx.alarm.ontime.ui.mine

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTStatusBarUtil

/**
 * 联系我们Activity
 */
class ContactActivityTT : TTBaseActivity() {

    override fun setJkLayoutId(): Int {
        return R.layout.activity_contact
    }

    override fun initJkView(savedInstanceState: Bundle?) {
        TTStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_contact_top))
        TTStatusBarUtil.darkMode(this, true)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

    }

    override fun initJkData() {
        TTRxUtils.doubleClick(findViewById<TextView>(R.id.qqfz), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                val clip = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // Replaces whatever was on the clipboard with this plain-text value under the
                // label Label. It then confirms with a short toast built from the application
                // context.
                clip.setPrimaryClip(ClipData.newPlainText("Label", "1000000000"))
                Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
            }
        })
    }

}

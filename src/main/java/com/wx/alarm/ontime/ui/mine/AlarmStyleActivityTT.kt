/*
 * Lets the user pick one of two alarm styles and keeps the choice in Config.style, with 0 for the
 * first style and 1 for the second. initJkData copies the stored value into styleStatus and shows
 * matching indicator icons. Each row's click listener then swaps the icons, updates styleStatus
 * and writes it back to Config.style. The listeners read styleStatus only when tapped, so they
 * work whichever hook runs first.
 */
package com.wx.alarm.ontime.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTShowBigPhoto
import com.wx.alarm.ontime.util.TTStatusBarUtil

class AlarmStyleActivityTT : TTBaseActivity() {

    /**
     * Local copy of Config.style, where 0 marks the first row as chosen and 1 the second.
     */
    private var styleStatus = 0

    override fun setJkLayoutId(): Int = R.layout.activity_alarm_style

    override fun initJkView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // A tap on a preview opens it enlarged. It does not change the selection.
        TTRxUtils.doubleClick(findViewById<ImageView>(R.id.iv_style_one), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                TTShowBigPhoto(this@AlarmStyleActivityTT, R.mipmap.style_one_preview).showDetailPhoto()
            }
        })

        TTRxUtils.doubleClick(findViewById<ImageView>(R.id.iv_style_two), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                TTShowBigPhoto(this@AlarmStyleActivityTT, R.mipmap.style_two_preview).showDetailPhoto()
            }
        })

        findViewById<LinearLayout>(R.id.ll_style_one).setOnClickListener {
            // Tapping the row that is already chosen does nothing, so Config.style is written only
            // when the choice changes.
            if (styleStatus == 0) return@setOnClickListener
            findViewById<ImageView>(R.id.iv_style_status_one)
                .setImageResource(R.mipmap.style_selected)
            findViewById<ImageView>(R.id.iv_style_status_two)
                .setImageResource(R.mipmap.style_unselected)
            styleStatus = 0

            // Written at once on each change. There is no separate save step, so backing out keeps
            // the new style.
            Config.style = styleStatus
        }

        findViewById<LinearLayout>(R.id.ll_style_two).setOnClickListener {
            if (styleStatus == 1) return@setOnClickListener
            findViewById<ImageView>(R.id.iv_style_status_one)
                .setImageResource(R.mipmap.style_unselected)
            findViewById<ImageView>(R.id.iv_style_status_two)
                .setImageResource(R.mipmap.style_selected)
            styleStatus = 1

            Config.style = styleStatus
        }

    }

    override fun initJkData() {
        TTStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        TTStatusBarUtil.darkMode(this, true)

        findViewById<TextView>(R.id.tv_title).text = "闹钟主题"

        styleStatus = Config.style
        // Only 0 and 1 are handled. Any other stored value leaves both indicators as the layout
        // draws them. Because styleStatus then matches neither row, the first tap on either row
        // takes effect.
        when (styleStatus) {
            0 -> {
                findViewById<ImageView>(R.id.iv_style_status_one)
                    .setImageResource(R.mipmap.style_selected)
                findViewById<ImageView>(R.id.iv_style_status_two)
                    .setImageResource(R.mipmap.style_unselected)
            }
            1 -> {
                findViewById<ImageView>(R.id.iv_style_status_one)
                    .setImageResource(R.mipmap.style_unselected)
                findViewById<ImageView>(R.id.iv_style_status_two)
                    .setImageResource(R.mipmap.style_selected)
            }
        }
    }
}

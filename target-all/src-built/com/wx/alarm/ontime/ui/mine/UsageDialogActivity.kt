package com.wx.alarm.ontime.ui.mine

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.wx.alarm.ontime.R

class UsageDialogActivity : AppCompatActivity() {
    private var drawable: AnimationDrawable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usage_dialog)
        //设置dialog的显示位置，显示底部
        window.setGravity(Gravity.BOTTOM)
        // A full-width window with content height, combined with bottom gravity, so the layout
        // shows as a bottom panel.
        val lp: WindowManager.LayoutParams = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp



        val ivUsage = findViewById<ImageView>(R.id.iv_usage_anim)
        // The reference is kept so onDestroy can stop the animation started here.
        drawable = ivUsage.drawable as AnimationDrawable
        if (drawable != null) {
            drawable!!.start()
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops only a running animation, so stop is never called on one that already ended.
        if (drawable != null) {
            if (drawable!!.isRunning) {
                drawable!!.stop()
            }
        }
    }

}

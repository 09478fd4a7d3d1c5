/*
 * Base activity that fixes the startup order for subclasses: theme, platform onCreate,
 * registration with ActivityUtil, layout from setJkLayoutId, a portrait lock, dark status-bar text
 * through ImmersionBar, then initJkView followed by initJkData. Each instance is pushed onto
 * ActivityUtil when created and popped after super.onDestroy, so the two calls pair up over the
 * activity's lifetime.
 */
package com.wx.alarm.ontime.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.wx.alarm.ontime.util.ActivityUtil

import u7c72u8836u9c45u77e1.u7229u98b1.u8836u9c45u9f15.u8836u9c45u9f15.u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e.u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e

abstract class TTBaseActivity : AppCompatActivity() {
    abstract fun setJkLayoutId(): Int
    abstract fun initJkView(savedInstanceState: Bundle?)
    abstract fun initJkData()


    open fun initImmersionBar() {
        val immersionBar=ImmersionBar.with(this)
        //设置共同沉浸式样式
        immersionBar.statusBarDarkFont(true)
        immersionBar.init()
    }

    open fun initActivity(savedInstanceState: Bundle?) {
        initJkView(savedInstanceState)
        initJkData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies to the window and to every view
        // inflated afterwards.
        setTheme(u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e.蠶鱅鼕())
        super.onCreate(savedInstanceState)
        ActivityUtil.getInstance().pushActivity(this)
        setContentView(setJkLayoutId())
        //设置竖屏
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        //初始化沉浸式
        initImmersionBar()
        initActivity(savedInstanceState)
    }



    override fun onDestroy() {
        super.onDestroy()
        ActivityUtil.getInstance().popActivity(this)
    }

}

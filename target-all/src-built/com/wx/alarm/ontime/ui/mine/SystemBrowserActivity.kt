package com.wx.alarm.ontime.ui.mine

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class SystemBrowserActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns null when the package is not installed or has no launchable activity.
        val intent = packageManager.getLaunchIntentForPackage("com.heytap.browser")
        // 未安装该浏览器时不启动
        if (intent != null) {
            startActivity(intent);
        }
        // Finishes either way, so this activity only forwards and never stays open.
        finish();

    }

}

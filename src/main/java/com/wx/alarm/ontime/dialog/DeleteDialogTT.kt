/*
 * Builds one of two confirmation steps on the shared dialog_mine_confirm layout, changing only the
 * body text and confirm label by mode; any mode other than 0 gets the final wording. Confirm
 * dismisses and then calls onClickAgree(), so a caller can show the next step from that callback.
 */
package com.wx.alarm.ontime.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

import com.wx.alarm.ontime.R

/**
 * Confirms the account removal: mode 0 is the first question, mode 1 the final one.
 * The wipe itself is the listener's job.
 */
class DeleteDialogTT(activity: Activity, private val mode: Int) : Dialog(activity, R.style.MyDialog) {

    /**
     * Stays null until setSurekListen is called.
     */
    private var listen: OnClickListen? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_mine_confirm)
        window!!.attributes.gravity = Gravity.CENTER
        findViewById<TextView>(R.id.tv_confirm_title).text = "注销账号"
        if (mode == 0) {
            findViewById<TextView>(R.id.tv_confirm_content).text =
                "注销后，本机的闹钟、计时器、世界时钟等数据将被清除且无法恢复，并退出应用。"
            findViewById<TextView>(R.id.tv_confirm_sure).text = "继续注销"
        } else {
            findViewById<TextView>(R.id.tv_confirm_content).text = "请再次确认：是否注销账号？"
            findViewById<TextView>(R.id.tv_confirm_sure).text = "确认注销"
        }
        findViewById<TextView>(R.id.tv_confirm_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_confirm_sure).setOnClickListener {
            dismiss()
            // Without a listener, confirming only closes the dialog.
            listen?.onClickAgree()
        }
    }

    fun setSurekListen(listen: OnClickListen) {
        this.listen = listen
    }

    interface OnClickListen {
        fun onClickAgree()
    }
}

/*
 * Reuses the dialog_mine_confirm layout of DeleteDialogTT with fixed revoke wording and a single
 * confirmation step. Cancel only dismisses; confirm dismisses and then calls onClickSure(), so the
 * callback runs once the dialog is already closing.
 */
package com.wx.alarm.ontime.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

import com.wx.alarm.ontime.R

/**
 * Confirms revoking the user agreement; the wipe itself is the listener's job.
 */
class DeleteUserDialogTT(activity: Activity) : Dialog(activity, R.style.MyDialog) {

    private var listen: OnClickListen? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_mine_confirm)
        window!!.attributes.gravity = Gravity.CENTER
        findViewById<TextView>(R.id.tv_confirm_title).text = "撤销协议"
        findViewById<TextView>(R.id.tv_confirm_content).text =
            "撤销用户协议和隐私政策后，本机的闹钟、计时器、世界时钟、搜索记录和设置将被清除，并退出应用。"
        findViewById<TextView>(R.id.tv_confirm_sure).text = "确认撤销"
        findViewById<TextView>(R.id.tv_confirm_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_confirm_sure).setOnClickListener {
            dismiss()
            // When setSureListen was never called, listen stays null and confirming only closes.
            listen?.onClickSure()
        }
    }

    fun setSureListen(listen: OnClickListen) {
        this.listen = listen
    }

    interface OnClickListen {
        fun onClickSure()
    }
}

/*
 * Shows the agreement and privacy screen: a back button, a checkbox whose state is kept in MMKV,
 * and two rows, one to delete the account and one to withdraw the agreement. Deleting the account
 * needs two confirmations (a DeleteDialogTT with argument 0, then one with argument 1).
 * Withdrawing needs one DeleteUserDialogTT confirmation. Either path shows a toast and posts
 * mWipeDataTask on mHandler2 with a 3000 ms delay. That task resets stored flags and settings,
 * clears search history, pops the activity stack through ActivityUtil, and cancels and clears
 * alarms, timers and cities. Each dialog is built once and then reused.
 */
package com.wx.alarm.ontime.ui.mine

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import com.umeng.analytics.MobclickAgent
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.dialog.DeleteDialogTT
import com.wx.alarm.ontime.dialog.DeleteUserDialogTT
import com.wx.alarm.ontime.ui.alarm.util.AlarmClockUtils
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.alarm.util.TimerLableUtils
import com.wx.alarm.ontime.ui.alarm.util.ZonesTimeUtils
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.ActivityUtil
import com.wx.alarm.ontime.util.TTMmkvUtil
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTSPUtils
import com.wx.alarm.ontime.util.TTSearchHiUtils
import com.wx.alarm.ontime.util.TTStatusBarUtil

import app.agreement.AgreementSettings

/**
 *  用户协议和隐私 详情
 */
class ProtectActivityTT :TTBaseActivity() {

    private var unRegistAccountDialog : DeleteDialogTT?=null
    private var unRegistAccountDialogTwo : DeleteDialogTT?=null
    private val mHandler = Handler(Looper.getMainLooper())
    private var deleteUserDialog : DeleteUserDialogTT?=null

    override fun setJkLayoutId(): Int = R.layout.act_protect_tt

    override fun initJkData() {
        findViewById<ImageView>(R.id.iv_pro_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }

        })

        // The checked state is restored before the listener is attached, so restoring it does not
        // write the value it has just read back to storage.
        findViewById<CheckBox>(R.id.cb_switch).isChecked = TTMmkvUtil.getBoolean("isCheck")

        // Every toggle is written under the same "isCheck" key, so the next launch shows the last
        // state.
        findViewById<CheckBox>(R.id.cb_switch).setOnCheckedChangeListener {  _, checked -> TTMmkvUtil.set("isCheck",checked)  }

        TTRxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_delete),object : TTRxUtils.OnEvent{
            override fun onEventClick() {
                // The dialog is created lazily and kept, but its listener is set again on each
                // click.
                if (unRegistAccountDialog==null){
                    unRegistAccountDialog = DeleteDialogTT(this@ProtectActivityTT,0)
                }
                // Agreeing here only opens the second confirmation; nothing is wiped until that
                // one is agreed too.
                unRegistAccountDialog!!.setSurekListen(object : DeleteDialogTT.OnClickListen{
                    override fun onClickAgree() {
                        showUnRegistAccoutTwo()
                    }

                })
                unRegistAccountDialog!!.show()
            }

        })
        TTRxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_delete_user),object : TTRxUtils.OnEvent{
            override fun onEventClick() {
                if (deleteUserDialog==null){
                    deleteUserDialog = DeleteUserDialogTT(this@ProtectActivityTT)
                }
                deleteUserDialog!!.setSureListen(object : DeleteUserDialogTT.OnClickListen{
                    override fun onClickSure() {
                        Toast.makeText(this@ProtectActivityTT,"已撤销协议，3s后将自动退出应用",Toast.LENGTH_SHORT).show()
                        // The 3000 ms delay on the main-looper handler matches the 3 s stated in
                        // the toast.
                        mHandler2.postDelayed(mWipeDataTask, 3000)
                    }

                })
                deleteUserDialog!!.show()
            }

        })
    }

    /**
     * This handler is used only for the wipe task and is separate from mHandler.
     */
    private var mHandler2 = Handler(Looper.getMainLooper())
    private val mWipeDataTask: Runnable = Runnable {
        deleteAllLocalData()
    }

    private fun deleteAllLocalData() {
        // This drops every other pending post on mHandler2. For example, if both confirmations are
        // agreed within 3 s, the wipe is queued twice, the first run removes the second, and the
        // wipe runs once.
        mHandler2.removeCallbacksAndMessages(null)
        // The stored permission value is reset to 0L.
        TTMmkvUtil.set("permission", 0L)
        // 恢复隐私未同意
        AgreementSettings.setAgreementAccepted(false)
        TTSPUtils.getInstance().put("push",false);

        // The style and earphone choices return to 0.
        Config.style = 0
        Config.earphone = 0
        TTSearchHiUtils().clearHistory()
        ActivityUtil.getInstance().popAllActivity()
        // The system clocks of the alarms go with them.
        AlarmClockUtils.getAlarmList().forEach { Config.cancelAlarmClock(it) }
        // Stored alarms are cleared only after the loop above has cancelled each alarm returned by
        // getAlarmList.
        AlarmClockUtils.clearAlarm()
        TimerLableUtils.clearTimer()
        ZonesTimeUtils.clearCity()

    }


    override fun initJkView(savedInstanceState: Bundle?) {
        // Logs the Umeng event "Permission_Set" when the screen opens.
        MobclickAgent.onEvent(this,"Permission_Set")
        TTStatusBarUtil.setPaddingSmart(this,findViewById<RelativeLayout>(R.id.rl_pro_top))

    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
    }
    /**
     * Second step of account deletion, reached only through the agree callback of the first
     * dialog.
     */
    fun showUnRegistAccoutTwo(){
        if (unRegistAccountDialogTwo==null){
            unRegistAccountDialogTwo = DeleteDialogTT(this,1)
        }
        unRegistAccountDialogTwo!!.setSurekListen(object : DeleteDialogTT.OnClickListen{
            override fun onClickAgree() {
                Toast.makeText(this@ProtectActivityTT,"已注销，3s后将自动退出应用",Toast.LENGTH_SHORT).show()
                mHandler2.postDelayed(mWipeDataTask, 3000)

            }

        })
        unRegistAccountDialogTwo!!.show()
    }

}

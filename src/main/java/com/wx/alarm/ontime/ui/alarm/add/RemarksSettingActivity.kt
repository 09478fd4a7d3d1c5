/*
 * Lets the user edit an alarm's remark text and returns it to the caller. actionStart stores the
 * current remark in a companion field before starting this activity for a result. The screen
 * pre-fills the editor from that field, and a text watcher keeps a length counter in sync with it.
 * The save button sends the editor's current text back under "remarkString". Leaving by back or
 * the back label returns no result.
 */
package com.wx.alarm.ontime.ui.alarm.add

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTStatusBarUtil

class RemarksSettingActivity : TTBaseActivity() {
    override fun setJkLayoutId(): Int {
        return R.layout.activity_remarks_setting
    }

    override fun initJkData() {

    }

    @SuppressLint("SetTextI18n")
    override fun initJkView(savedInstanceState: Bundle?) {
        TTStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.remarks_setting_rl_top))
        TTStatusBarUtil.darkMode(this, true)

        findViewById<EditText>(R.id.remarks_setting_edit_remarks).setText(remarkString)
        // The counter shows the current length against 30. For example, a remark of "hello" shows
        // "5/30".
        findViewById<TextView>(R.id.remarks_setting_remarks_quantity).text = remarkString.length.toString() + "/30"

        findViewById<TextView>(R.id.remarks_setting_back).setOnClickListener {
            finish()
        }

        TTRxUtils.doubleClick(findViewById<TextView>(R.id.remarks_setting_right_title), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                val resultIntent = Intent()
                // The text comes from the editor, not from remarkString, so the companion field
                // still holds the value passed to actionStart.
                resultIntent.putExtra("remarkString", findViewById<EditText>(R.id.remarks_setting_edit_remarks).text.toString())
                this@RemarksSettingActivity.setResult(RESULT_OK, resultIntent)
                this@RemarksSettingActivity.finish()
            }
        })

        findViewById<EditText>(R.id.remarks_setting_edit_remarks).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Recomputed after every edit, so the counter tracks typing and deletion alike.
                findViewById<TextView>(R.id.remarks_setting_remarks_quantity).text = editable?.length.toString() + "/30"
            }
        })
    }

    /**
     * No result is set on this path, so the caller receives RESULT_CANCELED and keeps its previous
     * remark.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    companion object {
        /**
         * A companion field survives across launches and is only read when the view is created.
         * actionStart must assign it before the activity starts.
         */
        private var remarkString: String = ""

        /**
         * 设置参数
         * @param activity Activity
         * @param requestCode Int
         * @param remarks String
         */
        fun actionStart(activity: Activity, requestCode: Int, remarks: String) {
            this.remarkString = remarks
            activity.startActivityForResult(Intent(activity, RemarksSettingActivity::class.java), requestCode)
        }
    }
}

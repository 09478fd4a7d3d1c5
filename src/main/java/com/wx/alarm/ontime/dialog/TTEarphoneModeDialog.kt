package com.wx.alarm.ontime.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.RadioButton
import android.widget.RadioGroup

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.alarm.util.Config

/**
 * 耳机勿扰: 0 off, 1 on, kept in Config.earphone. A choice is saved at once and closes the dialog.
 */
class TTEarphoneModeDialog(activity: Activity) : Dialog(activity, R.style.MyDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_earphone_mode)
        window!!.attributes.gravity = Gravity.CENTER
        // Shown before the listener is set, so showing the saved mode does not save it again.
        findViewById<RadioButton>(if (Config.earphone == 1) R.id.rb_earphone_on else R.id.rb_earphone_off).isChecked = true
        findViewById<RadioGroup>(R.id.rg_earphone).setOnCheckedChangeListener { _, checkedId ->
            Config.earphone = if (checkedId == R.id.rb_earphone_on) 1 else 0
            dismiss()
        }
    }
}

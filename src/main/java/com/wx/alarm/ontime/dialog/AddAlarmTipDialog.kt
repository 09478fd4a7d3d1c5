package com.wx.alarm.ontime.dialog

import android.app.Activity
import android.app.Dialog

import com.wx.alarm.ontime.R

/**
 * The add screens keep a field of this type and never create one; AddEditAlarmTipDialog is the tip
 * they show.
 */
class AddAlarmTipDialog(activity: Activity) : Dialog(activity, R.style.MyDialog)

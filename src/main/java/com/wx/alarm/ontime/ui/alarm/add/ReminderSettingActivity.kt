/*
 * Lets the user pick which reminders an alarm gets, using nine check boxes, and hands the chosen
 * set back to the caller. The caller passes its list through the static remindList in actionStart,
 * and initJkData ticks the boxes from it. On save, collectRemindList rebuilds that same list from
 * the boxes, and it is returned as a Serializable extra with RESULT_OK. Box 1 excludes the others:
 * checking it clears boxes 2 to 9, checking any of those clears box 1, and settingReminder1 ticks
 * box 1 again once boxes 2 to 9 are all clear. Box 9 carries a custom time and type picked in
 * CustomDateDialog, while the back arrow and back key go through ReminderSettingDialog and set no
 * result.
 */
package com.wx.alarm.ontime.ui.alarm.add

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.bean.RemindSettingBean
import com.wx.alarm.ontime.dialog.CustomDateDialog
import com.wx.alarm.ontime.dialog.ReminderSettingDialog
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTStatusBarUtil
import java.io.Serializable

class ReminderSettingActivity : TTBaseActivity() {

    var reminderSettingDialog: ReminderSettingDialog? = null
    var customDateDialog: CustomDateDialog? = null
    /**
     * Time and type of the custom entry for box 9. Both start at 1 and are overwritten from a type
     * 9 entry in initJkData or by CustomDateDialog.sure. On save they are copied into the type 9
     * bean.
     */
    var customTime = 1
    var customType = 1
    companion object {
        /**
         * Static and shared with the caller: it holds the very list object given to actionStart,
         * so saving clears and refills the caller's own list in place. It also outlives this
         * activity until the next actionStart call replaces it.
         */
        var remindList: MutableList<RemindSettingBean>? = null
        /**
         * Opening the screen any other way leaves remindList holding whatever the last call
         * stored, or null. With null, the boxes start at box 1 and saving returns no result.
         */
        fun actionStart(activity: Activity, requestCode: Int, list:  MutableList<RemindSettingBean>?) {
            remindList = list
            val intent = Intent(activity, ReminderSettingActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * A new dialog is built on each call. Its sure() only finishes, without setResult, so the
     * caller sees RESULT_CANCELED and the edits on screen are dropped. remindList is left as it
     * was, since it is rebuilt only on save.
     */
    private fun initReminderSettingDialog() {
        reminderSettingDialog = ReminderSettingDialog(this)
        reminderSettingDialog?.setOnSelectButtonListener(object : ReminderSettingDialog.OnSelectButtonListener {
            override fun sure() {
                finish()
            }
        })
        reminderSettingDialog?.show()
    }

    /**
     * Clears remindList and adds one bean per checked box, walking boxes 1 to 9 in order. So the
     * result is ordered by type and never holds a type twice. Example: with boxes 3 and 9 checked,
     * customTime 2 and customType 1, it becomes [(3, 5), (9, 2, 1)]. When remindList is null every
     * add is skipped.
     */
    private fun collectRemindList() {
        remindList?.clear()
        if (findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked) {
            remindList?.add(RemindSettingBean(
                    1,
                    -1)
            )
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state2).isChecked) {
            remindList?.add(RemindSettingBean(
                    2,
                    0)
            )
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state3).isChecked) {
            remindList?.add(RemindSettingBean(
                    3,
                    5)
            )
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state4).isChecked) {
            remindList?.add(RemindSettingBean(
                    4,
                    10)
            )
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state5).isChecked) {
            remindList?.add(RemindSettingBean(
                    5,
                    30)
            )
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state6).isChecked) {
            remindList?.add(RemindSettingBean(
                    6,
                    60)
            )
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state7).isChecked) {
            remindList?.add(RemindSettingBean(
                    7,
                    1440)
            )
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state8).isChecked) {
            remindList?.add(RemindSettingBean(
                    8,
                    4320)
            )
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked) {
            remindList?.add(RemindSettingBean(
                    9,
                    customTime,
                    customType)
            )
        }
    }

    /**
     * Called when a user tap clears one of boxes 2 to 9, or when the custom dialog is cancelled.
     * If that left all of them clear, box 1 is checked from code. That fires box 1's listener,
     * which clears the others, but they are already clear.
     */
    private fun settingReminder1() {
        if (!findViewById<CheckBox>(R.id.reminder_setting_state2).isChecked
                && !findViewById<CheckBox>(R.id.reminder_setting_state3).isChecked
                && !findViewById<CheckBox>(R.id.reminder_setting_state4).isChecked
                && !findViewById<CheckBox>(R.id.reminder_setting_state5).isChecked
                && !findViewById<CheckBox>(R.id.reminder_setting_state6).isChecked
                && !findViewById<CheckBox>(R.id.reminder_setting_state7).isChecked
                && !findViewById<CheckBox>(R.id.reminder_setting_state8).isChecked
                && !findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked) {
            findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = true
        }
    }

    override fun setJkLayoutId(): Int {
        return R.layout.activity_reminder_setting
    }

    /**
     * Only checks boxes and never clears one. Types outside 1 to 9 are ignored, and for repeated
     * type 9 entries the last one sets customTime and customType. A null or empty list falls back
     * to box 1.
     */
    override fun initJkData() {
        if (remindList != null && remindList?.size!! > 0 ) {
            for (i in 0 until remindList?.size!!) {
                if (remindList!![i].type == 1) {
                    findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = true
                } else if (remindList!![i].type == 2) {
                    findViewById<CheckBox>(R.id.reminder_setting_state2).isChecked = true
                } else if (remindList!![i].type == 3) {
                    findViewById<CheckBox>(R.id.reminder_setting_state3).isChecked = true
                } else if (remindList!![i].type == 4) {
                    findViewById<CheckBox>(R.id.reminder_setting_state4).isChecked = true
                } else if (remindList!![i].type == 5) {
                    findViewById<CheckBox>(R.id.reminder_setting_state5).isChecked = true
                } else if (remindList!![i].type == 6) {
                    findViewById<CheckBox>(R.id.reminder_setting_state6).isChecked = true
                } else if (remindList!![i].type == 7) {
                    findViewById<CheckBox>(R.id.reminder_setting_state7).isChecked = true
                } else if (remindList!![i].type == 8) {
                    findViewById<CheckBox>(R.id.reminder_setting_state8).isChecked = true
                } else if (remindList!![i].type == 9) {
                    findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = true
                    customTime = remindList!![i].data
                    customType = remindList!![i].customType
                }
            }
        } else {
            findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = true
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun initJkView(savedInstanceState: Bundle?) {
        TTStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        TTStatusBarUtil.darkMode(this, true)
        findViewById<TextView>(R.id.tv_title).text = "提醒设置"
        findViewById<TextView>(R.id.tv_right_title).text = " 保存 "
        findViewById<TextView>(R.id.tv_right_title).setTextColor(resources.getColor(R.color.colorPrimary,null))
        // The tip shows the app name twice. It tells the user that reminders arrive only when the
        // app's system notifications are on and the app is on the notification whitelist of phone
        // manager apps.
        findViewById<TextView>(R.id.reminder_setting_tip).text = "提示：只有当您开启了" +
                resources.getString(R.string.app_name) + "的系统通知，并且将" +
                resources.getString(R.string.app_name) +
                "加入了360手机助手、手机管家等管理软件的通知白名单，您才能收到日程提醒"
        // The back arrow behaves like the back key and asks for confirmation through
        // ReminderSettingDialog.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                initReminderSettingDialog()
            }
        })

        // The save button rebuilds the list from the boxes before deciding what to return.
        TTRxUtils.doubleClick(findViewById(R.id.tv_right_title), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                //保存
                collectRemindList()
                // A null or empty list sets no result, so the finish that follows returns
                // RESULT_CANCELED.
                if (remindList != null && remindList?.size!! > 0) {
                    val intent = Intent()
                    // The list object itself goes into the extra, under the key
                    // "remindSettingList".
                    intent.putExtra("remindSettingList", remindList as Serializable)
                    setResult(Activity.RESULT_OK,  intent)
                }
                finish()
            }
        })

        // This listener is not gated on isPressed. So checking box 1 from code, in initJkData or
        // settingReminder1, also clears boxes 2 to 9. Unchecking box 1 does nothing here.
        findViewById<CheckBox>(R.id.reminder_setting_state1).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    findViewById<CheckBox>(R.id.reminder_setting_state2).isChecked = false
                    findViewById<CheckBox>(R.id.reminder_setting_state3).isChecked = false
                    findViewById<CheckBox>(R.id.reminder_setting_state4).isChecked = false
                    findViewById<CheckBox>(R.id.reminder_setting_state5).isChecked = false
                    findViewById<CheckBox>(R.id.reminder_setting_state6).isChecked = false
                    findViewById<CheckBox>(R.id.reminder_setting_state7).isChecked = false
                    findViewById<CheckBox>(R.id.reminder_setting_state8).isChecked = false
                    findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = false
                }
            }
        })

        // Acts only while the box is pressed, that is on a user tap. When box 1's listener clears
        // this box from code, the check fails, so settingReminder1 does not run once per cleared
        // box. Boxes 3 to 9 below follow the same pattern.
        findViewById<CheckBox>(R.id.reminder_setting_state2).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (findViewById<CheckBox>(R.id.reminder_setting_state2).isPressed) {
                    if (isChecked) {
                        findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                    } else {
                        settingReminder1()
                    }
                }
            }
        })

        findViewById<CheckBox>(R.id.reminder_setting_state3).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (findViewById<CheckBox>(R.id.reminder_setting_state3).isPressed) {
                    if (isChecked) {
                        findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                    } else {
                        settingReminder1()
                    }
                }
            }
        })

        findViewById<CheckBox>(R.id.reminder_setting_state4).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (findViewById<CheckBox>(R.id.reminder_setting_state4).isPressed) {
                    if (isChecked) {
                        findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                    } else {
                        settingReminder1()
                    }
                }
            }
        })

        findViewById<CheckBox>(R.id.reminder_setting_state5).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (findViewById<CheckBox>(R.id.reminder_setting_state5).isPressed) {
                    if (isChecked) {
                        findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                    } else {
                        settingReminder1()
                    }
                }
            }
        })

        findViewById<CheckBox>(R.id.reminder_setting_state6).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (findViewById<CheckBox>(R.id.reminder_setting_state6).isPressed) {
                    if (isChecked) {
                        findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                    } else {
                        settingReminder1()
                    }
                }
            }
        })

        findViewById<CheckBox>(R.id.reminder_setting_state7).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (findViewById<CheckBox>(R.id.reminder_setting_state7).isPressed) {
                    if (isChecked) {
                        findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                    } else {
                        settingReminder1()
                    }
                }
            }
        })

        findViewById<CheckBox>(R.id.reminder_setting_state8).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (findViewById<CheckBox>(R.id.reminder_setting_state8).isPressed) {
                    if (isChecked) {
                        findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                    } else {
                        settingReminder1()
                    }
                }
            }
        })

        // The same isPressed rule applies to box 9. Its tap also reaches the click listener set
        // just after this one.
        findViewById<CheckBox>(R.id.reminder_setting_state9).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (findViewById<CheckBox>(R.id.reminder_setting_state9).isPressed) {
                    if (isChecked) {
                        findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                    } else {
                        settingReminder1()
                    }
                }
            }
        })

        // The click listener runs after the tap has toggled the box and forces it back to checked.
        // Tapping box 9 therefore always opens CustomDateDialog rather than clearing it, and only
        // cancel() clears it. The dialog opens on the current customType and customTime.
        findViewById<CheckBox>(R.id.reminder_setting_state9).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked =true
                customDateDialog = CustomDateDialog(this@ReminderSettingActivity, customType, customTime)
                customDateDialog?.setOnSelectButtonListener(object : CustomDateDialog.OnSelectButtonListener {
                    // Cancelling unchecks box 9 from code, so its checked-change listener skips
                    // settingReminder1 because isPressed is false; it is called here instead.
                    override fun cancel() {
                        findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = false
                        settingReminder1()
                    }

                    // Stores the picked values so that collectRemindList writes them into the type
                    // 9 bean on save.
                    override fun sure(type: Int, time: Int) {
                        findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = true
                        customTime = time
                        customType = type
                    }
                })
                customDateDialog?.show()
            }
        })
    }

    /**
     * super is not called, so the back key never finishes the activity by itself. Leaving goes
     * through the dialog's sure(), or through save.
     */
    override fun onBackPressed() {
        initReminderSettingDialog()
    }
}

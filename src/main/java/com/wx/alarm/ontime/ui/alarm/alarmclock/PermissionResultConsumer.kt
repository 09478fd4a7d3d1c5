/*
 * Handles the result of one runtime permission request for AddAlarmActivityTT, where type names
 * the action that asked for it. A grant runs that action on the activity. A denial shows a
 * reminder dialog about storage permission, whose open button leads to the app's settings page.
 */
package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.tbruyelle.rxpermissions2.Permission
import com.wx.alarm.ontime.dialog.TTCancelReminderDialog
import io.reactivex.functions.Consumer

class PermissionResultConsumer<T>(
    private val activity: AddAlarmActivityTT,
    private val type: String?
) :
    Consumer<Permission> {
    override fun accept(result: Permission) {
        if (result.granted) {
            // A null or unmatched type does nothing on grant.
            when (type) {
                "addAlarm" -> {
                    activity.toAddAlarm()
                }

                "downloadRing" -> {
                    activity.downloadRing()
                }

                "selectRing" -> {
                    activity.showPopWindow(activity.mRingPopupWindow)
                }
            }
        }  else {
            val ttCancelReminderDialog =
                TTCancelReminderDialog(activity, "为确保闹钟正常响铃，需要您授权相应的储存权限！")
            ttCancelReminderDialog.setOpenListen(object :
                TTCancelReminderDialog.Linsten {
                override fun cancel() {
                    // Only adding an alarm goes ahead without the permission; download and ring
                    // selection are dropped on cancel.
                    if (type == "addAlarm") {
                        activity.toAddAlarm()
                    }
                }

                override fun open() {
                    // Opens this app's details page in system settings, where the permission can
                    // be granted by hand.
                    val intent = Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.packageName, null)
                    )
                    activity.startActivity(intent)
                }

            })
            ttCancelReminderDialog.show()

        }
    }
}

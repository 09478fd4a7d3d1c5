/*
 * Reacts to a single permission result: a grant leads straight to the activity's download, while a
 * refusal shows a dialog explaining that setting the ringtone needs storage access.
 */
package com.wx.alarm.ontime.ui.alarm.ring

import android.content.Intent
import android.net.Uri
import android.provider.Settings

import com.tbruyelle.rxpermissions2.Permission
import com.wx.alarm.ontime.dialog.TTCancelReminderDialog

import io.reactivex.functions.Consumer

class CoolRingActivityTTCheckPermissionConsumer(private val activity: CoolRingActivityTT) : Consumer<Permission> {


    override fun accept(permission: Permission) {
        if (permission.granted) {
            activity.downloadVideo()
        } else {
            var cancelReminderDialog =
                TTCancelReminderDialog(activity, "设置铃声需要你允许获取系统存储权限！")
            cancelReminderDialog.setOpenListen(object : TTCancelReminderDialog.Linsten {
                override fun cancel() {
                    // Declining the dialog hands the failure back to the activity instead of
                    // asking for the permission again.
                    activity.toShowPermissionFail()
                }

                override fun open() {
                    // Opens this app's own details page in system settings, found through a
                    // package URI, so the user can grant the permission by hand.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri: Uri =
                        Uri.fromParts("package", activity.getPackageName(), null)
                    intent.data = uri
                    activity.startActivity(intent)
                }
            })
            cancelReminderDialog.show()
        }
    }
}

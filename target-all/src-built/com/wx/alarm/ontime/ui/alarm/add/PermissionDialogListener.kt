package com.wx.alarm.ontime.ui.alarm.add

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import com.wx.alarm.ontime.dialog.TTCancelReminderDialog

class PermissionDialogListener(private val consumer: PermissionResultConsumer) : TTCancelReminderDialog.Linsten {

    /**
     * Cancel still saves, even without the permission.
     */
    override fun cancel() {
        consumer.fragment.toAddCommemorationDay()
    }

    /**
     * Opens this app's system settings page. Nothing is saved on this path.
     */
    override fun open() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val activity: Activity = consumer.fragment.requireActivity()
        val uri: Uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri
        consumer.fragment.startActivity(intent)
    }
}

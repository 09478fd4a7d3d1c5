package com.wx.alarm.ontime.ui.alarm.add

import com.wx.alarm.ontime.dialog.TTCancelReminderDialog

import com.tbruyelle.rxpermissions2.Permission

import io.reactivex.functions.Consumer

class PermissionResultConsumer(val fragment: AddCommemorationDayFragment) : Consumer<Permission> {
    override fun accept(permission: Permission) {
        // Permission granted: save at once. Otherwise show a dialog that explains why storage
        // access is needed.
        if (permission.granted) {
            fragment.toAddCommemorationDay()
        } else {
            //创建对话框
            val activity = fragment.requireActivity()
            val cancelReminderDialog = TTCancelReminderDialog(activity,"为确保纪念日正常提醒，需要您授权相应的储存权限！")
            cancelReminderDialog.setOpenListen(PermissionDialogListener(this))
            cancelReminderDialog.show()
        }
    }

}

/*
 * Receives the RxPermissions result for the storage request. On a grant it saves at once through
 * toAddCommemorationDay; on a refusal it shows a reminder dialog whose PermissionDialogListener
 * either saves anyway or opens the settings.
 */
package com.wx.alarm.ontime.ui.alarm.add

import com.wx.alarm.ontime.dialog.TTCancelReminderDialog

import io.reactivex.functions.Consumer

class PermissionResultConsumer(val fragment: AddCommemorationDayFragment) : Consumer<Boolean> {
    override fun accept(granted: Boolean) {
        if (granted) {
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

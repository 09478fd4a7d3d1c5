package com.wx.alarm.ontime.ui.alarm.add

import com.wx.alarm.ontime.dialog.TTCancelReminderDialog

import u7ac8u7229.u8836u9c45u9f15.u9f15u8836u9c45u7229u9b1au8836u9b1a.u7c72u8836u9c45u77e1_2

import u7c72u8836u9c45u77e1.u9b1au8836u77e1u7cf4.u8836u9c45u9f15.u8836u9c45u9f15

class PermissionResultConsumer(val fragment: AddCommemorationDayFragment) : u7c72u8836u9c45u77e1_2<u8836u9c45u9f15> {
    override fun accept(permission: u8836u9c45u9f15) {
        // Permission granted: save at once. Otherwise show a dialog that explains why storage
        // access is needed.
        if (permission.鬚鬚鷙貜籲) {
            fragment.toAddCommemorationDay()
        } else {
            //创建对话框
            val activity = fragment.requireActivity()
            val cancelReminderDialog = TTCancelReminderDialog(activity,"为确保生日正常提醒，需要您授权相应的储存权限！")
            cancelReminderDialog.setOpenListen(PermissionDialogListener(this))
            cancelReminderDialog.show()
        }
    }

}

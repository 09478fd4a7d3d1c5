package com.wx.alarm.ontime.bean

/**
 * A schedule category: its id (also its place in the category list), its icon's resource id and
 * its name.
 */
data class CategorySettingBean(var id: Int, var imageString: Int, var data: String)

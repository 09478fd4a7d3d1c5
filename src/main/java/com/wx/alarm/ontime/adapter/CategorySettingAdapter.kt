/*
 * Binds category choices as checkboxes with a top icon and a label, where the row at adapter
 * position 0 is styled as the add entry and is never checked. Other rows are checked when their id
 * equals the id given to setCategoryId. That id starts at -1, so nothing is checked until it is
 * set, and setting it does not refresh rows already bound.
 */
package com.wx.alarm.ontime.adapter

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.CheckBox
import app.ui.style.applyBackgroundResource
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.bean.CategorySettingBean

class CategorySettingAdapter: BaseQuickAdapter<CategorySettingBean, BaseViewHolder>(R.layout.item_category_select) {

    private var categoryId:Int = -1

    fun setCategoryId(categoryId:Int){
        this.categoryId = categoryId
    }

    @SuppressLint("UseCompatLoadingForDrawables", "ResourceType")
    override fun convert(holder: BaseViewHolder, item: CategorySettingBean) {
        val selectBox = holder.getView<View>(R.id.select_category) as CheckBox

        // imageString is used as a drawable resource id, which is why ResourceType is suppressed.
        val img: Drawable? = context.getDrawable(item.imageString)
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; a null drawable leaves the top slot empty.
        img?.setBounds(0, 0, img.minimumWidth, img.minimumHeight)
        selectBox.setCompoundDrawables(null, img, null, null)

        selectBox.text = item.data

        if (holder.adapterPosition == 0) {
            selectBox.applyBackgroundResource(R.drawable.bg_add_category)
            selectBox.setTextColor(context.resources.getColor(R.color.theme, null))
            selectBox.isChecked = false
        } else {
            selectBox.applyBackgroundResource(R.drawable.selector_add_category)
            selectBox.setTextColor(context.resources.getColor(R.color.primer, null))
            selectBox.isChecked = categoryId == item.id
        }
    }
}

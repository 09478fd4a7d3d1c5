package com.wx.alarm.ontime.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.bean.CategorySettingBean
import com.wx.alarm.ontime.util.TTToastUtils

/**
 * Renames a custom category: sure() gets the same category with the new, trimmed, non-empty name.
 */
class UpdateCategoryDialog(activity: Activity, private val category: CategorySettingBean) :
    Dialog(activity, R.style.PopDialog) {

    private var listener: OnSelectButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_category)
        findViewById<TextView>(R.id.custom_category_title).text = "修改类别"
        val name = findViewById<EditText>(R.id.custom_category_input_nickname)
        val quantity = findViewById<TextView>(R.id.custom_category_input_nickname_quantity)
        name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                quantity.text = "${s.toString().length}/10"
            }
        })
        name.setText(category.data)
        name.setSelection(name.text.length)
        findViewById<View>(R.id.custom_category_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.custom_category_sure).setOnClickListener {
            val newName = name.text.toString().trim()
            if (TextUtils.isEmpty(newName)) {
                TTToastUtils.showShort("请输入类别")
            } else {
                category.data = newName
                dismiss()
                listener?.sure(category)
            }
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        fun sure(category: CategorySettingBean)
    }
}

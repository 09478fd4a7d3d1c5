/*
 * Centered, non-cancelable dialog for entering a custom category name, which is returned trimmed
 * through OnSelectButtonListener.sure. A TextWatcher on the input strips every space as text is
 * typed or pasted, and it updates a length counter. The confirm button rejects an empty name with
 * a toast and leaves the dialog open.
 */
package com.wx.alarm.ontime.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.util.TTToastUtils

class CustomCategoryDialog(context: Context?) :
    Dialog(context!!, R.style.PopDialog) {

    var listener: OnSelectButtonListener? = null
    private var nickName: EditText? = null
    private var nickNameQuantity: TextView? = null
    private fun initView() {
        nickName = findViewById<EditText>(R.id.custom_category_input_nickname)
        nickNameQuantity = findViewById<TextView>(R.id.custom_category_input_nickname_quantity)
        findViewById<View>(R.id.custom_category_cancel).setOnClickListener(ClickListener())
        findViewById<View>(R.id.custom_category_sure).setOnClickListener(ClickListener())
        nickName?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val str = s.toString()
                // Removing spaces calls setText, which fires this watcher again. The new text has
                // no spaces, so the second pass changes nothing and the recursion stops. For
                // example, typing a space after "ab" (start 2) leaves "ab" with the cursor at 2.
                if (str.contains(" ")) {
                    val words = s?.toString()?.split(" ")
                    val stringBuffer = StringBuffer()
                    for (word in words!!) {
                        stringBuffer.append(word)
                    }
                    nickName?.setText(stringBuffer.toString())
                    nickName?.setSelection(start)
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the current length over 10, so "abc" shows 3/10; this only displays the
                // count and does not limit input.
                nickNameQuantity?.text = s.toString().length.toString() + "/10";
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_category)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        initView()
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    inner class ClickListener : View.OnClickListener {
        @SuppressLint("NonConstantResourceId")
        override fun onClick(view: View) {
            when (view.id) {
                R.id.custom_category_cancel -> dismiss()
                R.id.custom_category_sure -> {
                    val customCategory: EditText =
                        findViewById<EditText>(R.id.custom_category_input_nickname)
                    // The field is looked up again by id instead of through nickName. trim also
                    // drops leading and trailing whitespace other than spaces, such as tabs or
                    // newlines.
                    val name = customCategory.text.toString().trim()

                    // If the name is empty after trimming, a toast asks for a category and the
                    // dialog stays open. Otherwise the name goes to the listener, if one is set,
                    // and the dialog closes.
                    if (!TextUtils.isEmpty(name)) {
                        if (listener != null) {
                            listener!!.sure(name)
                        }
                        dismiss()
                    } else {
                        TTToastUtils.showShort("请输入类别")
                    }
                }
                else -> {

                }
            }
        }
    }


    interface OnSelectButtonListener {
        fun sure(name: String)
    }

}

/*
 * Shows a grid for choosing an alarm category and returns the choice to the screen that launched
 * it. actionStart stores the current id and label in companion fields before starting this
 * activity for a result, and the click handlers then update those same fields. The list is six
 * fixed entries with ids 0 to 5, followed by the stored categories from ScheduleUtils. Tapping
 * position 0 adds a custom category through a dialog, and tapping any other cell selects it.
 * Long-pressing an entry after the fixed six edits it, saves it, rebuilds the list and posts the
 * edited bean on EventBus.
 */
package com.wx.alarm.ontime.ui.alarm.add

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.adapter.CategorySettingAdapter
import com.wx.alarm.ontime.bean.CategorySettingBean
import com.wx.alarm.ontime.dialog.CustomCategoryDialog
import com.wx.alarm.ontime.dialog.UpdateCategoryDialog
import com.wx.alarm.ontime.ui.alarm.util.ScheduleUtils
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTStatusBarUtil
import org.greenrobot.eventbus.EventBus

class CategorySettingActivity : TTBaseActivity() {
    private var customCategoryDialog: CustomCategoryDialog? = null
    var updateCategoryDialog: UpdateCategoryDialog? = null

    private var categorySettingAdapter: CategorySettingAdapter = CategorySettingAdapter()
    private var categorySettingList = mutableListOf<CategorySettingBean>()

    /**
     * Fixed entries take ids equal to their list positions, and the stored categories are appended
     * after index 5, so a cell's position doubles as the category id used for selection.
     */
    override fun initJkData() {
        categorySettingList.add(CategorySettingBean(0, R.mipmap.ic_category_custom, "自定义"))
        categorySettingList.add(CategorySettingBean(1, R.mipmap.ic_category_life, "生活"))
        categorySettingList.add(CategorySettingBean(2, R.mipmap.ic_category_birthday, "生日"))
        categorySettingList.add(CategorySettingBean(3, R.mipmap.ic_category_work, "工作"))
        categorySettingList.add(CategorySettingBean(4, R.mipmap.ic_category_study, "学习"))
        categorySettingList.add(CategorySettingBean(5, R.mipmap.ic_category_entertainment, "娱乐"))
        categorySettingList.addAll(ScheduleUtils.getCategoryList())
        categorySettingAdapter.setList(categorySettingList)
    }

    override fun setJkLayoutId(): Int {
        return R.layout.activity_category_setting
    }

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun initJkView(savedInstanceState: Bundle?) {
        TTStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        TTStatusBarUtil.darkMode(this, true)
        findViewById<TextView>(R.id.tv_title).text = "类别"
        findViewById<TextView>(R.id.tv_right_title).text = " 保存 "
        findViewById<TextView>(R.id.tv_right_title).setTextColor(resources.getColor(R.color.colorPrimary, null))

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // The result is returned only through this button. The back arrow finishes without calling
        // setResult, so the caller receives RESULT_CANCELED and keeps its old category.
        TTRxUtils.doubleClick(findViewById<TextView>(R.id.tv_right_title), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                val resultIntent = Intent().apply {
                    // These are the companion values: preset by actionStart and overwritten by
                    // each selection or edit made on this screen.
                    putExtra("categoryId", categoryId)
                    putExtra("categoryString", categoryString)
                }
                this@CategorySettingActivity.setResult(RESULT_OK, resultIntent)
                this@CategorySettingActivity.finish()
            }
        })

        // Three cells per row, so the six fixed entries fill the first two rows.
        findViewById<RecyclerView>(R.id.category_setting_recycler).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.category_setting_recycler).adapter = categorySettingAdapter
        //列表勾选
        categorySettingAdapter.setCategoryId(categoryId)
        categorySettingAdapter.setOnItemClickListener { _, _, position ->
            if (position == 0) {
                // With six fixed entries, adding is allowed while the list holds up to 20. A size
                // of 20 passes and grows to 21, and at 21 the toast is shown, which caps custom
                // additions at 15.
                if (categorySettingList.size > 20) {
                    Toast.makeText(this, "自定义已达上限", Toast.LENGTH_SHORT).show()
                } else {
                    customCategoryDialog = CustomCategoryDialog(this@CategorySettingActivity)
                    customCategoryDialog?.setOnSelectButtonListener(object : CustomCategoryDialog.OnSelectButtonListener {
                        override fun sure(category: String) {
                            // The new bean's id is the current list size, which is the position it
                            // occupies once appended. For example, six fixed entries plus two
                            // custom gives id 8 at index 8.
                            val categorySettingBean = CategorySettingBean(categorySettingList.size, R.mipmap.ic_category_custom, category)
                            ScheduleUtils.insertCategory(categorySettingBean)
                            categorySettingList.add(categorySettingBean)
                            categorySettingAdapter.setList(categorySettingList)
                        }
                    })
                    customCategoryDialog?.show()
                    categorySettingAdapter.notifyItemChanged(0)
                }
            } else {
                // The position is stored directly as the category id. Position 0 never reaches
                // this branch, so the add cell cannot become the selection.
                categoryId = position
                categoryString = categorySettingAdapter.data[position].data
                categorySettingAdapter.setCategoryId(categoryId)
                categorySettingAdapter.notifyDataSetChanged()
            }
        }
        categorySettingAdapter.setOnItemLongClickListener { _, _, position ->
            if (position > 5) {
                updateCategoryDialog = UpdateCategoryDialog(this@CategorySettingActivity, categorySettingAdapter.data[position])
                updateCategoryDialog?.setOnSelectButtonListener(object : UpdateCategoryDialog.OnSelectButtonListener {
                    override fun sure(category: CategorySettingBean) {
                        ScheduleUtils.updateCategory(category)
                        // The list is rebuilt from scratch so that the edited label is re-read
                        // from ScheduleUtils rather than patched in place.
                        categorySettingList.clear()
                        categorySettingList.add(CategorySettingBean(0, R.mipmap.ic_category_custom, "自定义"))
                        categorySettingList.add(CategorySettingBean(1, R.mipmap.ic_category_life, "生活"))
                        categorySettingList.add(CategorySettingBean(2, R.mipmap.ic_category_birthday, "生日"))
                        categorySettingList.add(CategorySettingBean(3, R.mipmap.ic_category_work, "工作"))
                        categorySettingList.add(CategorySettingBean(4, R.mipmap.ic_category_study, "学习"))
                        categorySettingList.add(CategorySettingBean(5, R.mipmap.ic_category_entertainment, "娱乐"))
                        categorySettingList.addAll(ScheduleUtils.getCategoryList())
                        // The edited entry also becomes the current selection, so saving
                        // afterwards returns it.
                        categoryId = position
                        categoryString = categorySettingAdapter.data[position].data
                        categorySettingAdapter.setCategoryId(categoryId)
                        categorySettingAdapter.setList(categorySettingList)
                        EventBus.getDefault().post(category)
                    }
                })
                updateCategoryDialog?.show()
            }
            false
        }
    }

    companion object {
        /**
         * Companion fields persist across launches and instances of the activity. -1 means no
         * category selected, and it matches no cell position.
         */
        private var categoryId: Int = -1
        private var categoryString: String = ""

        /**
         * 设置参数
         * @param activity Activity
         * @param requestCode Int
         * @param categoryId Int
         * @param category String
         */
        fun actionStart(activity: Activity, requestCode: Int, categoryId: Int, category: String) {
            // The activity reads these fields rather than Intent extras, so they must be assigned
            // before startActivityForResult.
            this.categoryId = categoryId
            this.categoryString = category
            activity.startActivityForResult(Intent(activity, CategorySettingActivity::class.java), requestCode)
        }
    }
}

/*
 * Shows the stored birthday reminders in a list and lets the user add, open, sort and delete them,
 * one at a time or in a batch. setupBirthdays loads the shared birthdays list from BirthdayUtils,
 * and every later edit changes that list and pushes it back to the adapter with setList. The
 * isDeleting flag drives a batch-delete mode that initDeletingState applies to the header button,
 * the bottom bar, the select-all box and each item's iShowed flag, while each item's isSelected
 * flag records the user's choice. A popup opened from the header button starts adding, delete
 * mode, or sorting by date or by name, and the list is reloaded whenever the screen restarts.
 */
package com.wx.alarm.ontime.ui.alarm.birthday

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.style.applyBackgroundResource
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.adapter.BirthdayListAdapter
import com.wx.alarm.ontime.dialog.CommonDeleteDialog
import com.wx.alarm.ontime.ui.alarm.add.AddActivity
import com.wx.alarm.ontime.ui.alarm.birthday.bean.Birthday
import com.wx.alarm.ontime.ui.alarm.util.BirthdayUtils
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.alarm.view.CommonPoPWindow
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.TTDateUtils
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTSizeUtils
import com.wx.alarm.ontime.util.TTStatusBarUtil
import java.text.Collator
import java.util.Locale

class BirthdayActivity : TTBaseActivity() {

    /**
     * True while batch-delete mode is on; it is set from the popup's delete row, cleared by the
     * header button or by initDeletingState when the list is empty.
     */
    private var isDeleting = false
    private var mBirthdayPopWindow: CommonPoPWindow? = null
    /**
     * Backing list shown by the adapter; setupBirthdays replaces the whole reference, and the
     * handlers here flip each item's isSelected and iShowed flags in place.
     */
    var birthdays: ArrayList<Birthday> = ArrayList()
    /**
     * Id, as a string, of the row last reported as swiped open by the adapter, so
     * closeBirthdaySwipeId can close it later.
     */
    private var birthdaySwipeId: String? = null
    var birthdayListAdapter: BirthdayListAdapter? = null
    /**
     * Rebuilt on every delete request, so its sure callback always captures the current item or
     * selection.
     */
    private var commonDeleteDialog: CommonDeleteDialog? = null


    override fun setJkLayoutId(): Int {
        return R.layout.activity_birthday
    }

    override fun initJkData() {
        setupBirthdays()
    }

    override fun initJkView(savedInstanceState: Bundle?) {
        // Pads the top bar for the status bar and requests dark status-bar content to match the
        // light header.
        TTStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_birthday_top));
        TTStatusBarUtil.darkMode(this, true)

        findViewById<TextView>(R.id.tv_birthday_title).text = "生日列表"
        findViewById<TextView>(R.id.tv_birthday_right_title).applyBackgroundResource(R.drawable.bg_shape_dark_ff5186f5_rounded_50dp)

        //创建recyclerView
        findViewById<RecyclerView>(R.id.rcv_birthday_list).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        birthdayListAdapter = BirthdayListAdapter()
        findViewById<RecyclerView>(R.id.rcv_birthday_list).adapter = birthdayListAdapter
        initBirthdayPopWindow()

        //返回键返回
        findViewById<ImageView>(R.id.iv_birthday_back).setOnClickListener { finish() }

        //右上角三个点
        findViewById<TextView>(R.id.tv_birthday_right_title).setOnClickListener {
            // Any half-swiped row is closed first so it does not stay open across a mode change or
            // behind the popup.
            closeBirthdaySwipeId()
            // In delete mode the header button acts as cancel; otherwise it opens the menu popup.
            if (isDeleting) {
                isDeleting = false
                initDeletingState()
            } else {
                showPopWindow(mBirthdayPopWindow)
            }
        }

        //批量删除时的全选
        findViewById<CheckBox>(R.id.birthday_list_check).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Only a real touch counts; when code sets isChecked (as initDeletingState and the
                // row handler do), the guard stops that change from reselecting or clearing every
                // item.
                if (!findViewById<CheckBox>(R.id.birthday_list_check).isPressed) {
                    return
                }
                if (isChecked) {
                    findViewById<TextView>(R.id.birthday_list_delete_now).isEnabled = true
                    for (itemsBean in birthdays) {
                        itemsBean.isSelected = true
                    }
                }else{
                    findViewById<TextView>(R.id.birthday_list_delete_now).isEnabled = false
                    for (itemsBean in birthdays) {
                        itemsBean.isSelected = false
                    }
                }
                // Resubmits the whole list so every row's check state is redrawn.
                birthdayListAdapter?.setList(birthdays)
            }
        })

        //添加生日提醒事件
        val llBirthdayEmpty = findViewById<LinearLayout>(R.id.ll_birthday_empty)
        TTRxUtils.doubleClick(llBirthdayEmpty, object : TTRxUtils.OnEvent{
            override fun onEventClick() {
                // Opens AddActivity with mode 1 and a fresh record from Config.createNewBirthday.
                AddActivity.actionStartBirthday(this@BirthdayActivity, 1, Config.createNewBirthday())
            }
        })

        //批量删除生日提醒
        TTRxUtils.doubleClick(findViewById<TextView>(R.id.birthday_list_delete_now), object : TTRxUtils.OnEvent{
            override fun onEventClick() {
                commonDeleteDialog = CommonDeleteDialog(this@BirthdayActivity, "您确定要删除这条生日信息吗？")
                commonDeleteDialog?.setOnSelectButtonListener(object : CommonDeleteDialog.OnSelectButtonListener{
                    override fun sure() {
                        // Walks from the last index down so removals do not shift items not yet
                        // visited; for three items with 0 and 2 selected, index 2 goes first, then
                        // index 0.
                        for (i in birthdays.indices.reversed()) {
                            if (java.lang.Boolean.TRUE == birthdays[i].isSelected) {
                                BirthdayUtils.deleteBirthdayList(birthdays[i])
                                // Besides removing the stored record, the item's scheduled
                                // reminder is cancelled through Config.
                                Config.cancelBirthdayClock(birthdays[i], 0)
                                birthdays.removeAt(i)
                            }
                        }
                        birthdayListAdapter?.setList(birthdays)
                        // If the batch emptied the list, initDeletingState takes its empty branch,
                        // which ends delete mode and shows the empty view.
                        initDeletingState()
                    }
                })
                commonDeleteDialog?.show()
            }
        })
        //选中或打开生日提醒
        birthdayListAdapter?.addChildClickViewIds(R.id.ll_birthday)
        birthdayListAdapter?.addChildClickViewIds(R.id.birthday_list_check)

        //确定删除吗
        birthdayListAdapter?.addChildClickViewIds(R.id.birthday_list_delete)
        birthdayListAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                //关闭已展开的侧滑项
                birthdayListAdapter!!.binderHelper!!.closeLayout(birthdays[position].id.toString())
                when (view.id) {
                    R.id.ll_birthday, R.id.birthday_list_check -> {
                        if (isDeleting) {
                            // In delete mode a tap on the row or its check box only toggles
                            // selection instead of opening the editor.
                            birthdays[position].isSelected = !birthdays[position].isSelected
                            birthdayListAdapter?.notifyItemChanged(position)
                            // Keeps the select-all box in sync; the isPressed guard keeps this
                            // code change from touching other items.
                            findViewById<CheckBox>(R.id.birthday_list_check).isChecked = isCheckAllBirthday()
                            // The delete-now button is enabled only while at least one item is
                            // selected.
                            findViewById<TextView>(R.id.birthday_list_delete_now).isEnabled = isCheckBirthday()
                        } else {
                            AddActivity.actionStartBirthday(this@BirthdayActivity, 1, birthdays[position])
                        }
                    }
                    R.id.birthday_list_delete -> {
                        commonDeleteDialog = CommonDeleteDialog(this@BirthdayActivity, "您确定要删除这条生日信息吗？")
                        commonDeleteDialog?.setOnSelectButtonListener(object : CommonDeleteDialog.OnSelectButtonListener{
                            override fun sure() {
                                // Single delete removes the stored record and cancels its
                                // reminder, then reloads and re-sorts the whole list from storage
                                // rather than editing it in place.
                                BirthdayUtils.deleteBirthdayList(birthdays[position])
                                Config.cancelBirthdayClock(birthdays[position], 0)
                                setupBirthdays()
                            }
                        })
                        commonDeleteDialog?.show()
                    }
                    else -> {
                    }
                }
            }
        })

        //保存侧滑项的id
        birthdayListAdapter?.setSwipeListener(object : BirthdayListAdapter.NsSwipeListener{
            // Remembers the swiped row's id so closeBirthdaySwipeId can close it.
            override fun selectNsId(id: Int?) {
                birthdaySwipeId = id.toString()
            }
        })
    }

    /**
     * Builds the header menu popup from its layout; the callback receives the inflated view and
     * binds the add, delete, date-sort and name-sort rows.
     */
    private fun initBirthdayPopWindow() {
        mBirthdayPopWindow =
            CommonPoPWindow(this, object : CommonPoPWindow.PopCallback {
                override fun getPopWindowChildView(contentView: View?) {
                    //添加生日提醒
                    val llBirthdayPopGroupAdd = contentView?.findViewById<TextView>(R.id.ll_birthday_pop_group_add)
                    //删除生日提醒
                    val llBirthdayPopGroupDel = contentView?.findViewById<TextView>(R.id.ll_birthday_pop_group_del)
                    //生日日期排序提醒
                    val llBirthdayPopGroupSort = contentView?.findViewById<TextView>(R.id.ll_birthday_pop_group_sort)
                    //生日名字排序提醒
                    val llBirthdayPopGroupSortName = contentView?.findViewById<TextView>(R.id.ll_birthday_pop_group_sort_name)

                    llBirthdayPopGroupAdd?.setOnClickListener {
                        AddActivity.actionStartBirthday(this@BirthdayActivity, 1, Config.createNewBirthday())
                    }
                    llBirthdayPopGroupDel?.setOnClickListener {
                        // Only the flag changes here; initDeletingState then updates the header,
                        // bottom bar and rows, and dismisses the popup.
                        isDeleting = true
                        initDeletingState()
                    }
                    llBirthdayPopGroupSort?.setOnClickListener {
                        // Orders by the value TTDateUtils.getBirthDay returns for each item's
                        // year-month-day string, built without zero padding, for example 1990, 5,
                        // 3 becomes 1990-5-3.
                        birthdays.sortWith { o1: Birthday, o2: Birthday ->
                            TTDateUtils.getBirthDay(o1.mYear.toString()+"-"+o1.mMonth+"-"+o1.mDay).compareTo(TTDateUtils.getBirthDay(o2.mYear.toString()+"-"+o2.mMonth+"-"+o2.mDay)) }
                        birthdayListAdapter?.setList(birthdays)
                        mBirthdayPopWindow?.dismiss()
                    }
                    llBirthdayPopGroupSortName?.setOnClickListener {
                        birthdays.sortWith { o1: Birthday, o2: Birthday ->
                            val cmp = Collator.getInstance(Locale.CHINESE)
                            cmp.compare(o1.getNickName(), o2.getNickName())
                        }
                        birthdayListAdapter?.setList(birthdays)
                        mBirthdayPopWindow?.dismiss()
                    }
                }
            }, R.layout.birthday_popwindow_more, 1)
    }

    /**
     * Applies the current isDeleting value to the whole screen and must run after every change to
     * that flag or to the list size.
     */
    fun initDeletingState() {
        // With no items, the empty view is shown, the header is reset and delete mode ends.
        if (birthdays.size > 0) {
            if (isDeleting) {
                findViewById<TextView>(R.id.tv_birthday_right_title).text = "取消"
                findViewById<TextView>(R.id.tv_birthday_right_title).setPadding(10, 15, 10, 15)
                findViewById<TextView>(R.id.tv_birthday_right_title).applyBackgroundResource(0)
                birthdayListAdapter?.setLockDrag(true)
            } else {
                findViewById<TextView>(R.id.tv_birthday_right_title).text = ""
                findViewById<TextView>(R.id.tv_birthday_right_title).setPadding(0, 0, 0, 0)
                findViewById<TextView>(R.id.tv_birthday_right_title).applyBackgroundResource(R.drawable.bg_shape_dark_ff5186f5_rounded_50dp)

                birthdayListAdapter?.setLockDrag(false)
                // Leaving delete mode clears every selection so a later batch starts empty.
                for (itemsBean in birthdays) {
                    itemsBean.isSelected = false
                }
            }
            findViewById<RelativeLayout>(R.id.rl_birthday_delete_all).visibility =
                if (isDeleting) View.VISIBLE else View.GONE
            findViewById<CheckBox>(R.id.birthday_list_check).isChecked = isCheckAllBirthday()
            for (itemsBean in birthdays) {
                // Each item's iShowed flag follows the mode, which the adapter reads when it binds
                // the rows.
                itemsBean.iShowed = isDeleting
            }
            birthdayListAdapter?.setList(birthdays)
            mBirthdayPopWindow?.dismiss()
        } else {
            isDeleting = false
            findViewById<RecyclerView>(R.id.rcv_birthday_list).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_birthday_empty).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_birthday_right_title).text = ""
            findViewById<TextView>(R.id.tv_birthday_right_title).applyBackgroundResource(R.drawable.bg_shape_dark_ff5186f5_rounded_50dp)

            birthdayListAdapter?.setLockDrag(false)
            findViewById<RelativeLayout>(R.id.rl_birthday_delete_all).visibility = View.GONE
            findViewById<CheckBox>(R.id.birthday_list_check).isChecked = false
        }
        // Runs in both branches; on an empty list any() is false, so the button ends up disabled.
        findViewById<TextView>(R.id.birthday_list_delete_now).isEnabled = isCheckBirthday()
    }

    private fun isCheckAllBirthday(): Boolean {
        // An item counts as selected only when its flag equals true; all() returns true for an
        // empty list, but the callers here reach it only when the list has items.
        return birthdays.all { itemsBean: Birthday -> java.lang.Boolean.TRUE == itemsBean.isSelected }
    }

    fun isCheckBirthday(): Boolean {
        // any() is false on an empty list, so the delete-now button stays disabled when nothing is
        // shown.
        return birthdays.any { itemsBean: Birthday -> java.lang.Boolean.TRUE == itemsBean.isSelected }
    }

    fun setupBirthdays() {
        // Replaces the list with a fresh load, so selections and custom sort orders made earlier
        // are dropped.
        birthdays = BirthdayUtils.getBirthdayList()
        if (birthdays.size > 0) {
            findViewById<RecyclerView>(R.id.rcv_birthday_list).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_birthday_empty).visibility = View.GONE

            // Restores the Birthday type's natural order after every reload, undoing any date or
            // name sort chosen from the popup.
            birthdays.sort()

            birthdayListAdapter?.setList(birthdays)

        } else {
            findViewById<RecyclerView>(R.id.rcv_birthday_list).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_birthday_empty).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_birthday_right_title).text = ""
            findViewById<TextView>(R.id.tv_birthday_right_title).setPadding(0, 0, 0, 0)
            findViewById<TextView>(R.id.tv_birthday_right_title).applyBackgroundResource(R.drawable.bg_shape_dark_ff5186f5_rounded_50dp)

            birthdayListAdapter?.setLockDrag(false)
            findViewById<RelativeLayout>(R.id.rl_birthday_delete_all).visibility = View.GONE
            findViewById<CheckBox>(R.id.birthday_list_check).isChecked = false
        }
    }

    private fun showPopWindow(popupWindow: CommonPoPWindow?) {
        // Dismisses the window first so it is never shown twice at once.
        mBirthdayPopWindow?.dismiss()
        val location = IntArray(2)
        findViewById<TextView>(R.id.tv_birthday_right_title).getLocationOnScreen(location)
        // Places the popup at the top end of the window, offset 25dp and 75dp converted to pixels,
        // using the header button only as the window token.
        popupWindow?.showAtLocation(
            findViewById<TextView>(R.id.tv_birthday_right_title),
            Gravity.END or Gravity.TOP,
            TTSizeUtils.dp2px(25f),
            TTSizeUtils.dp2px(75f)
        )
    }

    fun closeBirthdaySwipeId() {
        // Does nothing until the adapter has reported a swiped row.
        if (!TextUtils.isEmpty(birthdaySwipeId)) {
            birthdayListAdapter?.binderHelper!!.closeLayout(birthdaySwipeId!!)
        }
    }


    override fun onRestart() {
        super.onRestart()
        // Reloads from storage when the screen comes back to the foreground, so edits made
        // elsewhere, for example in the AddActivity screen opened from here, are shown.
        setupBirthdays()
    }

    override fun onStop() {
        super.onStop()
        // Closes any swiped row and the popup so neither is still open when the user returns.
        closeBirthdaySwipeId()
        mBirthdayPopWindow?.dismiss()
    }

    companion object {
        /**
         * Starts this screen from the given activity with no extras, since the list is read from
         * storage.
         */
        fun actionStart(activity: Activity) {
            activity.startActivity(Intent(activity, BirthdayActivity::class.java))
        }
    }
}

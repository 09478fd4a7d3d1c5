/*
 * Shows the stored commemoration days as a sorted list and lets the user open, add and delete
 * them. Records are loaded from CommemorationDayUtils into commemorationDays, the list every
 * setList call hands to the adapter; setupCommemorationDays reloads it in initJkData and
 * onRestart, so changes made in AddActivity appear on return. The top-right title button either
 * opens a popup menu (add, or enter delete mode) or, while deleting, acts as cancel. The
 * isDeleting flag and each item's isSelected and iShowed fields are synced to the screen by
 * initDeletingState, which must run after the flag changes. Every delete path both removes the
 * record from storage and cancels its clock through Config.
 */
package com.wx.alarm.ontime.ui.alarm.commemoration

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

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.adapter.CommemorationDayListAdapter
import com.wx.alarm.ontime.dialog.CommonDeleteDialog
import com.wx.alarm.ontime.ui.alarm.add.AddActivity
import com.wx.alarm.ontime.ui.alarm.commemoration.bean.CommemorationDay
import com.wx.alarm.ontime.ui.alarm.util.CommemorationDayUtils
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.alarm.view.CommonPoPWindow
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTSizeUtils
import com.wx.alarm.ontime.util.TTStatusBarUtil

import java.util.ArrayList

import app.ui.style.applyBackgroundResource

class CommemorationDayActivity : TTBaseActivity() {

    companion object {
        /**
         * Starts this screen from any activity with a plain explicit intent and no extras.
         */
        fun actionStart(activity: Activity) {
            activity.startActivity(Intent(activity, CommemorationDayActivity::class.java))
        }
    }

    /**
     * Created in initJkView; every access goes through safe calls or !!, so it must exist before
     * rows can be tapped.
     */
    private var commemorationDayListAdapter: CommemorationDayListAdapter? = null
    /**
     * Created once in initCommemorationDayPopWindow and reused; it is dismissed whenever delete
     * mode is entered or the activity stops.
     */
    private var mCommemorationDayPopWindow: CommonPoPWindow? = null
    private var commemorationDaySwipeId: String? = null //打开的item的id
    /**
     * Replaced with a new dialog on each delete request, so the field only ever holds the most
     * recent one.
     */
    private var commonDeleteDialog: CommonDeleteDialog? = null
    /**
     * True while the list is in multi-select delete mode; the title button, the delete bar and row
     * taps all branch on it.
     */
    private var isDeleting = false
    /**
     * Backing list shared with the adapter; setupCommemorationDays replaces it with a freshly
     * loaded list, so no reference to an old list should be kept.
     */
    private var commemorationDays: ArrayList<CommemorationDay> = arrayListOf()

    // 初始化popwindow
    private fun initCommemorationDayPopWindow() {
        // The callback receives the inflated popup view, and the two menu entries are wired up
        // there rather than in this activity's layout.
        mCommemorationDayPopWindow = CommonPoPWindow(this, object : CommonPoPWindow.PopCallback {
            override fun getPopWindowChildView(view: View?) {
                val tvCommemorationDayPopWindowAdd =
                    view?.findViewById<TextView>(R.id.tv_commemoration_day_popWindow_add)
                val tvCommemorationDayPopWindowDelete =
                    view?.findViewById<TextView>(R.id.tv_commemoration_day_popWindow_delete)
                tvCommemorationDayPopWindowAdd?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Opens the editor with a new record from
                        // Config.createNewCommemorationDay; the list is picked up again in
                        // onRestart when the user comes back.
                        AddActivity.actionStartCommemorationDay(
                            this@CommemorationDayActivity,
                            2,
                            Config.createNewCommemorationDay()
                        )
                    }
                })

                tvCommemorationDayPopWindowDelete?.setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View) {
                        // Set the flag before calling initDeletingState, which reads it to decide
                        // which mode to draw.
                        isDeleting = true
                        initDeletingState()
                    }
                })
            }
        }, R.layout.pop_commemoration_day_list, 1)

    }

    /**
     * 初始化是否进入删除状态
     */
    private fun initDeletingState() {
        // With an empty list the empty view is shown, the delete bar hidden and delete mode ended.
        // This also covers deleting the last item from delete mode.
        if (commemorationDays.size > 0) {
            when {
                isDeleting -> {

                    // In delete mode the title shows the cancel text with no background icon, so
                    // the same button reads as cancel instead of the more-icon.
                    findViewById<TextView>(R.id.tv_commemoration_day_right_title).text = "取消"
                    findViewById<TextView>(R.id.tv_commemoration_day_right_title)
                        .applyBackgroundResource(0)
                    commemorationDayListAdapter?.setLockDrag(true)
                }
                else -> {
                    findViewById<TextView>(R.id.tv_commemoration_day_right_title).text = ""
                    findViewById<TextView>(R.id.tv_commemoration_day_right_title)
                        .applyBackgroundResource(R.mipmap.alarm_list_more)
                    commemorationDayListAdapter?.setLockDrag(false)

                    // Leaving delete mode clears every selection so that entering it again starts
                    // with nothing ticked.
                    for (i in 0 until commemorationDays.size) {
                        commemorationDays[i].isSelected = false
                    }
                }
            }
            findViewById<RelativeLayout>(R.id.rl_commemoration_day_delete_all).visibility =
                if (isDeleting) View.VISIBLE else View.GONE
            // Setting isChecked here fires the select-all listener, but its isPressed guard makes
            // it ignore this programmatic change.
            findViewById<CheckBox>(R.id.commemoration_day_list_check).isChecked = isSelectAll()

            for (i in 0 until commemorationDays.size) {
                // Each row gets the current mode in iShowed before setList redraws the list.
                commemorationDays[i].iShowed = isDeleting
            }
            commemorationDayListAdapter?.setList(commemorationDays)
            mCommemorationDayPopWindow?.dismiss()
        } else {
            // Forcing the flag off means the next title click opens the popup instead of trying to
            // cancel an empty delete mode.
            isDeleting = false
            findViewById<RecyclerView>(R.id.rcv_commemoration_day_list).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_commemoration_day_empty).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_commemoration_day_right_title).text = ""
            findViewById<TextView>(R.id.tv_commemoration_day_right_title)
                .applyBackgroundResource(R.mipmap.alarm_list_more)
            commemorationDayListAdapter?.setLockDrag(false)
            findViewById<RelativeLayout>(R.id.rl_commemoration_day_delete_all).visibility =
                View.GONE
            findViewById<CheckBox>(R.id.commemoration_day_list_check).isChecked = false
        }
        // Runs for both branches; with an empty list isCheckCommemorationDays returns false, so
        // the delete button is disabled.
        findViewById<TextView>(R.id.commemoration_day_list_delete_now).isEnabled =
            isCheckCommemorationDays()
    }

    /**
     * 是否有纪念日被选中
     */
    private fun isCheckCommemorationDays(): Boolean {
        // Returns true at the first selected item; an empty list gives false.
        for (i in 0 until commemorationDays.size) {
            if (commemorationDays[i].isSelected) {
                return true
            }
        }
        return false
    }

    /**
     * 是否全部被选中
     */
    private fun isSelectAll(): Boolean {
        // Returns false at the first unselected item; an empty list gives true, but callers only
        // use it while the list has items.
        for (i in 0 until commemorationDays.size) {
            if (!commemorationDays[i].isSelected) {
                return false
            }
        }
        return true
    }

    private fun setupCommemorationDays() {
        // The loaded list replaces the field outright, so any selection state on the previous list
        // objects is dropped.
        commemorationDays = CommemorationDayUtils.getCommemorationDayList()
        if (commemorationDays.size > 0) {
            findViewById<RecyclerView>(R.id.rcv_commemoration_day_list).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_commemoration_day_empty).visibility = View.GONE

            //排序
            commemorationDays.sort()

            commemorationDayListAdapter?.setList(commemorationDays)
        } else {
            // The empty branch resets the title button, drag lock, delete bar and select-all box
            // the same way initDeletingState does, but leaves isDeleting untouched.
            findViewById<RecyclerView>(R.id.rcv_commemoration_day_list).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_commemoration_day_empty).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_commemoration_day_right_title).text = ""
            findViewById<TextView>(R.id.tv_commemoration_day_right_title)
                .applyBackgroundResource(R.mipmap.alarm_list_more)
            commemorationDayListAdapter?.setLockDrag(false)
            findViewById<RelativeLayout>(R.id.rl_commemoration_day_delete_all).visibility =
                View.GONE
            findViewById<CheckBox>(R.id.commemoration_day_list_check).isChecked = false
        }
    }

    /**
     * Popwindow显示
     */
    private fun showPopWindow(popupWindow: CommonPoPWindow?) {
        // Dismisses the field's popup before showing the one passed in, so repeated clicks never
        // stack two copies.
        mCommemorationDayPopWindow?.dismiss()
        val location = IntArray(2)
        findViewById<TextView>(R.id.tv_commemoration_day_right_title).getLocationOnScreen(location)
        // Shown relative to the window with END|TOP gravity, pushed 25dp in from the end edge and
        // 75dp down from the top.
        popupWindow?.showAtLocation(
            findViewById<View>(R.id.tv_commemoration_day_right_title),
            Gravity.END or Gravity.TOP,
            TTSizeUtils.dp2px(25f),
            TTSizeUtils.dp2px(75f)
        )
    }

    /**
     * Only acts once a swipe id has been recorded by the adapter's swipe listener; the id is the
     * string key that closeLayout expects.
     */
    fun closeCommemorationDaySwipeId() {
        if (!TextUtils.isEmpty(commemorationDaySwipeId)) {
            commemorationDayListAdapter?.binderHelper!!.closeLayout(commemorationDaySwipeId!!)
        }
    }

    override fun initJkData() {
        setupCommemorationDays()
    }

    /**
     * Builds the whole screen: status bar, title, list and adapter, popup, and every click
     * handler. The adapter is created here before any listener that uses it.
     */
    override fun initJkView(savedInstanceState: Bundle?) {
        TTStatusBarUtil.setPaddingSmart(
            this@CommemorationDayActivity,
            findViewById(R.id.rl_commemoration_day_top)
        )
        TTStatusBarUtil.darkMode(this, true)

        findViewById<TextView>(R.id.tv_commemoration_day_title).text = "纪念日列表"
        findViewById<TextView>(R.id.tv_commemoration_day_right_title)
            .applyBackgroundResource(R.mipmap.alarm_list_more)

        findViewById<RecyclerView>(R.id.rcv_commemoration_day_list)
            .layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        commemorationDayListAdapter = CommemorationDayListAdapter()
        findViewById<RecyclerView>(R.id.rcv_commemoration_day_list)
            .adapter = commemorationDayListAdapter

        initCommemorationDayPopWindow()
        //返回事件
        findViewById<ImageView>(R.id.iv_commemoration_day_back).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        //右边点击事件
        TTRxUtils.doubleClick(
            findViewById<TextView>(R.id.tv_commemoration_day_right_title),
            object : TTRxUtils.OnEvent {
                override fun onEventClick() {
                    // Closes any swiped-open row first, so neither the cancel nor the popup leaves
                    // a row half open.
                    closeCommemorationDaySwipeId()
                    if (isDeleting) {
                        isDeleting = false
                        initDeletingState()
                    } else {
                        showPopWindow(mCommemorationDayPopWindow)
                    }
                }
            })
        //全选和全不选
        findViewById<CheckBox>(R.id.commemoration_day_list_check).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Only a real tap on the box has isPressed set; programmatic isChecked changes
                // from initDeletingState and row taps return here without touching selections.
                if (!findViewById<CheckBox>(R.id.commemoration_day_list_check).isPressed)
                    return
                findViewById<TextView>(R.id.commemoration_day_list_delete_now).isEnabled = isChecked
                // Applies the box state to every item, so one tap selects or clears all of them.
                for (i in 0 until commemorationDays.size) {
                    commemorationDays[i].isSelected = isChecked
                }
                commemorationDayListAdapter?.setList(commemorationDays)
            }
        })
        //没有纪念日的时候点击添加纪念日
        TTRxUtils.doubleClick(
            findViewById(R.id.ll_commemoration_day_empty),
            object : TTRxUtils.OnEvent {
                override fun onEventClick() {
                    // Same as the popup's add entry: opens the editor with a freshly created
                    // record.
                    AddActivity.actionStartCommemorationDay(
                        this@CommemorationDayActivity,
                        2,
                        Config.createNewCommemorationDay()
                    )
                }
            })

        //立即删除
        TTRxUtils.doubleClick(
            findViewById(R.id.commemoration_day_list_delete_now),
            object : TTRxUtils.OnEvent {
                override fun onEventClick() {
                    commonDeleteDialog = CommonDeleteDialog(this@CommemorationDayActivity, "您确定要删除这纪念日信息吗？")
                    commonDeleteDialog?.setOnSelectButtonListener(object :
                        CommonDeleteDialog.OnSelectButtonListener {
                        override fun sure() {
                            // Walks backwards so removeAt does not shift items not yet visited:
                            // with [a, b] both selected, a forward loop would remove a at 0, move
                            // b to 0 and then skip it at index 1.
                            for (i in commemorationDays.size - 1 downTo 0) {
                                if (commemorationDays[i].isSelected) {
                                    val commemorationDay = commemorationDays[i]
                                    CommemorationDayUtils.deleteCommemorationDayList(
                                        commemorationDay
                                    )
                                    // Each deleted record also has its clock cancelled, so removed
                                    // days no longer fire.
                                    Config.cancelCommemorationDayClock(commemorationDay, 0)
                                    commemorationDays.removeAt(i)
                                }
                            }
                            commemorationDayListAdapter?.setList(commemorationDays)
                            // Re-syncs the screen after removal; if nothing is left,
                            // initDeletingState shows the empty view and ends delete mode.
                            initDeletingState()
                        }
                    })
                    commonDeleteDialog?.show()
                }
            })

        // The three row views are registered as child-click targets so one listener can tell them
        // apart by view id.
        commemorationDayListAdapter?.addChildClickViewIds(R.id.main_layout)
        commemorationDayListAdapter?.addChildClickViewIds(R.id.bt_item_top)
        commemorationDayListAdapter?.addChildClickViewIds(R.id.bt_item_delete)
        commemorationDayListAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                // Closes the tapped row's swipe menu first, using the same id string form that
                // selectNsId stores.
                commemorationDayListAdapter!!.binderHelper!!.closeLayout(commemorationDays[i].id.toString())

                if (view.id == R.id.main_layout || view.id == R.id.bt_item_top) {
                    if (isDeleting) {
                        // In delete mode a tap toggles just this row and redraws only its
                        // position, then the select-all box and delete button are recomputed from
                        // the whole list.
                        commemorationDays[i].isSelected = !commemorationDays[i].isSelected
                        commemorationDayListAdapter?.notifyItemChanged(i)
                        findViewById<CheckBox>(R.id.commemoration_day_list_check).isChecked =
                            isSelectAll()
                        findViewById<TextView>(R.id.commemoration_day_list_delete_now).isEnabled =
                            isCheckCommemorationDays()
                    } else {
                        // Outside delete mode the tap opens the editor on the existing record
                        // instead of a new one.
                        AddActivity.actionStartCommemorationDay(
                            this@CommemorationDayActivity,
                            2,
                            commemorationDays[i]
                        )
                    }
                } else if (view.id == R.id.bt_item_delete) {
                    commonDeleteDialog = CommonDeleteDialog(
                        this@CommemorationDayActivity,
                        "您确定要删除这纪念日信息吗？"
                    )
                    commonDeleteDialog?.setOnSelectButtonListener(object :
                        CommonDeleteDialog.OnSelectButtonListener {
                        override fun sure() {
                            // i comes from the tap that opened the dialog. Nothing reloads the
                            // list before sure(), so it still points at the same item.
                            // setupCommemorationDays then reloads and re-sorts, so no index is
                            // carried past this point.
                            val commemorationDay = commemorationDays[i]
                            CommemorationDayUtils.deleteCommemorationDayList(commemorationDay)
                            Config.cancelCommemorationDayClock(commemorationDay, 0)
                            setupCommemorationDays()
                        }
                    })
                    commonDeleteDialog?.show()
                }
            }
        })

        commemorationDayListAdapter?.setSwipeListener(object : CommemorationDayListAdapter.NsSwipeListener {
            override fun selectNsId(id: Int?) {
                // Stored as a string so closeCommemorationDaySwipeId can pass it straight to
                // closeLayout.
                commemorationDaySwipeId = id.toString()
            }
        })
    }

    /**
     * Reloads from storage each time the activity comes back, which is how additions and edits
     * made in AddActivity reach the list.
     */
    override fun onRestart() {
        super.onRestart()
        setupCommemorationDays()
    }

    override fun onStop() {
        super.onStop()
        // Closes any open swipe row and the popup so neither is still showing when the user
        // returns.
        closeCommemorationDaySwipeId()
        mCommemorationDayPopWindow?.dismiss()
    }

    /**
     * Supplies the layout that all findViewById calls in this class look up.
     */
    override fun setJkLayoutId(): Int = R.layout.activity_commemoration_day
}

/*
 * Drives a countdown-timer screen whose duration lives in a CirclePicker and two minute/second
 * labels, mirrored into Config.timerSeconds. The start, pause, continue and stop buttons never
 * count down here; they post TimerState commands on EventBus. The activity subscribes to Idle,
 * Running, Paused and Finish, and each handler repositions the picker from the event's tick and
 * then calls updateViewStates to swap the visible buttons. A popup lists saved timers from
 * TimerLableUtils; tapping one loads and starts it, and edit mode deletes entries. Event
 * registration happens in initJkView and is undone in onDestroy.
 */
package com.wx.alarm.ontime.ui.alarm.timer

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.umeng.analytics.MobclickAgent
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.adapter.TTTimerAdapter
import com.wx.alarm.ontime.dialog.TTTimeSelectMinuteDialog
import com.wx.alarm.ontime.service.TimerStopService
import com.wx.alarm.ontime.ttalarmclock.widget.CirclePicker
import com.wx.alarm.ontime.ui.alarm.timer.bean.Timer
import com.wx.alarm.ontime.ui.alarm.timer.bean.TimerComparator
import com.wx.alarm.ontime.ui.alarm.timer.bean.TimerState
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.alarm.util.TimeUtils
import com.wx.alarm.ontime.ui.alarm.util.TimerLableUtils
import com.wx.alarm.ontime.ui.alarm.view.CommonPoPWindow
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTSizeUtils
import com.wx.alarm.ontime.util.TTStatusBarUtil

import java.util.ArrayList

import kotlinx.android.synthetic.main.timer_ac.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 计时器
 */
class TimerActivity : TTBaseActivity() {

    /**
     * Current duration split into whole minutes and seconds, written by initTime; both zero means
     * no time is set, which the start buttons reject.
     */
    private var minute: Int = 0
    private var second: Int = 0
    /**
     * Grid adapter, created only when the popup callback builds its view, so earlier safe calls on
     * it do nothing.
     */
    var TTTimerAdapter: TTTimerAdapter? =null
    /**
     * Edit/cancel toggle inside the popup, hidden whenever the saved list is empty.
     */
    private var tv_pop_edit: TextView? = null
    /**
     * Name for a new custom timer: set to a numbered default when the custom panel opens, then
     * replaced by any non-empty text typed into et_name.
     */
    private var timerLabel = ""
    /**
     * Whether starting from the custom panel also saves the timer; flipped by tv_zdy_select.
     */
    var isAddLabel=true
    var timerList = ArrayList<Timer>()
    /**
     * True while the popup is out of edit mode, so the next tap on tv_pop_edit enters it.
     */
    var isEdit=true
    private var mTimerPopupWindow: CommonPoPWindow? = null

    /**
     * Rebuilds the saved-timer list: seeds defaults, loads at most the last 16 stored entries,
     * sorts them, hands them to the adapter and attaches tap and delete listeners. It runs when
     * the popup builds its view and again after a custom timer is saved.
     */
    fun addTimerAdapter(){
        // Ids 1 and 2 are the default timers; their Config flags record a deletion so they are not
        // seeded again, and 30 * 60 = 1800 seconds shows as 30:00.
        if (TimerLableUtils.getTimerWithId(1) == null&&!Config.getTimerRead()) {
            TimerLableUtils.insertTimer(Timer(1, "阅读", 30 * 60))
        }
        if (TimerLableUtils.getTimerWithId(2) == null&&!Config.getTimerRun()) {
            TimerLableUtils.insertTimer(Timer(2, "跑步", 30 * 60))
        }

        timerList.clear()
        val list = TimerLableUtils.getTimerList()
        // keep only the 16 most recent timers
        if (list.size > 16) timerList.addAll(list.subList(list.size - 16, list.size))
        else timerList = list
        // With entries present, edit mode is reset so the toggle label, the adapter and isEdit all
        // agree on non-edit.
        if (timerList.size==0){
            tv_pop_edit?.visibility=View.GONE
        }else{
            tv_pop_edit?.visibility=View.VISIBLE
            tv_pop_edit?.text="编辑"
            TTTimerAdapter?.setEditTimer(false)
            isEdit=true
        }
        // Sorting happens after the 16-entry cut, so the cut follows storage order, not comparator
        // order.
        timerList.sortWith(TimerComparator())
        TTTimerAdapter?.setNewInstance(timerList)
        TTTimerAdapter?.notifyDataSetChanged()

        // Loads the tapped timer into the picker, e.g. 1800 gives initAngle(30, 0), then
        // toPlayOrPause acts on the current Config.timerState.
        TTTimerAdapter?.setOnItemClickListener { adapter, view, position ->
            mTimerPopupWindow?.dismiss()
            val time = timerList[position].timerTime
            initAngle(time/60,time%60)
            toPlayOrPause()
        }

        TTTimerAdapter?.setDeleteListener(object : TTTimerAdapter.Linstener {

            // Deleting a default sets its Config flag first so addTimerAdapter will not re-insert
            // it; the entry is then removed from storage and from timerList so positions stay
            // aligned with the adapter.
            override fun onClick(position: Int) {
                    when {
                        timerList[position].id == 1 -> {
                            Config.setTimerRead()
                        }
                        timerList[position].id == 2 -> {
                            Config.setTimerRun()
                        }
                    }
                    TimerLableUtils.deleteTimerList(timerList[position].id)
                    timerList.removeAt(position)
                    if (timerList.size ==0){
                        tv_pop_edit?.visibility=View.GONE
                    }else{
                        tv_pop_edit?.visibility=View.VISIBLE
                    }
                    TTTimerAdapter?.notifyDataSetChanged()

            }
        })
    }


    /**
     * Converts minutes and seconds to an angle with TimeUtils, applies it to the picker and
     * re-registers the listener on every call; both callbacks route to initTime, which updates the
     * labels and Config.timerSeconds.
     */
    fun initAngle(minute:Int,second:Int){
        var angle =TimeUtils.getMinuteFloatAngle(minute,second)
        timer.setInitialTime(angle)
        timer.setOnTimerChangeListener(object : CirclePicker.OnTimerChangeListener {

            override fun onTimeInitail(mAngle: Float) {
                initTime(mAngle)
            }

            // After a drag ends, initTime drops the seconds, so a dragged duration is whole
            // minutes.
            override fun endTimeChanged(mAngle: Float) {
                initTime(mAngle,false)
            }

            override fun eventCancel() {
            }
        })
    }

    /**
     * Splits the "m:s" string from TimeUtils.getMinuteAngleToTime on ':' and zero-pads each part,
     * e.g. "5:7" shows 05 and 07 and stores 5*60+7 = 307; with isSeclect false seconds become 0,
     * so the same string stores 300.
     */
    private fun initTime(mAngle: Float, isSeclect:Boolean=true) {
        val s= TimeUtils.getMinuteAngleToTime(mAngle)
        var minuteAndSecond = s.split(":")
        minute =minuteAndSecond[0].toInt()
        second =if(isSeclect)minuteAndSecond[1].toInt()
        else 0
        tv_minute.text = (if (minute < 10) ("0" + minute) else minute).toString()
        if (isSeclect){
            tv_secounds.text=(if (second < 10) ("0" + second) else second).toString()
        }else{
            tv_secounds.text="00"
        }
        // toPlayOrPause starts from this value in the Idle and Finished states.
        Config.timerSeconds = minute*60+second
    }


    /**
     * Creates the saved-timer popup; its callback receives the inflated child view, creates the
     * adapter, wires the edit toggle and fills the list through addTimerAdapter.
     */
    private fun initTimerPopuWindow() {
        mTimerPopupWindow = CommonPoPWindow(this, object : CommonPoPWindow.PopCallback {
            override fun getPopWindowChildView(view: View?) {
                val rl_timer_list: RecyclerView? =view?.findViewById(R.id.rl_timer_list)
                tv_pop_edit=view?.findViewById(R.id.tv_pop_edit)
                // Four columns with vertical scrolling disabled; with the 16-entry cap that is at
                // most four rows.
                val layoutManager = object : GridLayoutManager(this@TimerActivity, 4, RecyclerView.VERTICAL, false) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                rl_timer_list?.layoutManager =layoutManager
                TTTimerAdapter = TTTimerAdapter()
                rl_timer_list?.adapter = TTTimerAdapter
                // Each tap flips the mode, swaps the label and passes the new mode to the adapter
                // via setEditTimer.
                tv_pop_edit?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (isEdit){
                            tv_pop_edit?.text = "取消"
                            TTTimerAdapter?.setEditTimer(true)
                        }else{
                            tv_pop_edit?.text = "编辑"
                            TTTimerAdapter?.setEditTimer(false)
                        }
                        isEdit=!isEdit
                    }
                })
                addTimerAdapter()
            }
        }, R.layout.timer_list_dialog)
    }

    /**
     * Centres the window horizontally over ll_start and lifts it by its own height plus 158dp;
     * e.g. ll_start at x 100 and 200 wide with a 300-wide window gives x = 100 + 100 - 150 = 50.
     */
    private fun showPopWindow(window:CommonPoPWindow?) {
        mTimerPopupWindow?.dismiss()
        val location: IntArray = intArrayOf(1, 1)
        ll_start.getLocationOnScreen(location)
        window?.showAtLocation(ll_start, Gravity.NO_GRAVITY, location[0] + ll_start.width / 2 - window.width / 2, location[1] - window.height- TTSizeUtils.dp2px(158f))
    }

    /**
     * Only posts Idle and hides the notification; the picker and button reset happen when this
     * activity's own Idle subscriber receives the event.
     */
    private fun stopTimer() {
        EventBus.getDefault().post(TimerState.Idle)
        Config.hideNotification(Config.TIMER_NOTIF_ID)
    }

    /**
     * Maps the stored state to the next command: Idle and Finished start from Config.timerSeconds,
     * Paused resumes from its tick, Running pauses at its tick, and any other state posts nothing;
     * e.g. Paused with tick 95 posts Start(95).
     */
    private fun toPlayOrPause() {
        when(val state :TimerState=Config.timerState){
            is TimerState.Idle ->{
                EventBus.getDefault().post(TimerState.Start(Config.timerSeconds))
            }
            is TimerState.Paused ->{
                EventBus.getDefault().post(TimerState.Start(state.tick))
            }
            is TimerState.Running ->{
                EventBus.getDefault().post(TimerState.Pause(state.tick))
            }
            is TimerState.Finished ->{
                EventBus.getDefault().post(TimerState.Start(Config.timerSeconds))
            }
            else -> {}
        }
    }


    /**
     * Idle, Finish and Finished unlock the picker and show ll_start; Running and Paused lock it
     * and show ll_stop with pause or continue respectively; other states leave views untouched.
     */
    private fun updateViewStates(state: TimerState) {
        when (state) {
            is TimerState.Idle, is TimerState.Finish, is TimerState.Finished -> {
                ll_selected_time.isEnabled=true
                ll_start.visibility = View.VISIBLE
                ll_stop.visibility = View.GONE
                timer.setScrollBtn(true)
            }
            is TimerState.Running -> {
                ll_selected_time.isEnabled=false
                ll_start.visibility = View.GONE
                ll_stop.visibility = View.VISIBLE
                bt_pause.visibility = View.VISIBLE
                bt_continue.visibility = View.GONE
                bt_stop.visibility = View.VISIBLE
                timer.setScrollBtn(false)
            }
            is TimerState.Paused -> {
                ll_selected_time.isEnabled=false
                ll_start.visibility = View.GONE
                ll_stop.visibility = View.VISIBLE
                bt_pause.visibility = View.GONE
                bt_continue.visibility = View.VISIBLE
                bt_stop.visibility = View.VISIBLE
                timer.setScrollBtn(false)
            }
            else -> {}
        }

    }


    /**
     * Main-thread delivery lets handlers touch views; Running and Paused convert the tick to
     * picker time, e.g. tick 125 gives initAngle(2, 5).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerState.Idle) {
        initAngle(0,0)
        updateViewStates(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerState.Running) {
        initAngle(event.tick/60,event.tick%60)
        updateViewStates(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerState.Paused) {
        initAngle(event.tick/60,event.tick%60)
        updateViewStates(event)
    }

    /**
     * Finish resets the picker to zero and then posts Finished; this class has no Finished
     * subscriber.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerState.Finish) {
        initAngle(0,0)
        updateViewStates(event)
        EventBus.getDefault().post(TimerState.Finished)
    }


    override fun initJkView(savedInstanceState: Bundle?) {
        MobclickAgent.onEvent(this,"Timer")
        TTStatusBarUtil.setPaddingSmart(this, rl_top)
        TTStatusBarUtil.darkMode(this, true)
        tv_title.text="计时器"
        EventBus.getDefault().register(this)
        // the countdown engine answers the TimerState events posted below
        startService(Intent(this, TimerStopService::class.java))
        // When a run has ended, the stored state and duration are cleared and the flag reset, so
        // the screen opens idle at zero.
        if (Config.timerEnd){
            Config.timerState=TimerState.Idle
            Config.timerSeconds=0
            Config.timerEnd=false
        }
        iv_back.setOnClickListener {  finish() }

        // Opens the custom panel, hides the main start button and proposes a numbered default
        // name.
        TTRxUtils.doubleClick(tv_click_zdy,object : TTRxUtils.OnEvent{
            override fun onEventClick() {
                MobclickAgent.onEvent(this@TimerActivity,"Add_Timer")
                rl_bj_or_zdy.visibility=View.GONE
                ll_zdy.visibility=View.VISIBLE
                bt_start.visibility=View.GONE
                // default timers that were never deleted are not counted
                var index1 = 1
                var index2 = 1
                if (Config.getTimerRead())index1=0
                if (Config.getTimerRun())index2=0
                // E.g. 5 stored timers with neither default deleted gives 5 - 1 - 1 + 1 = 4; with
                // both deleted the indexes are 0, so 5 stored gives 6.
                timerLabel="计时器"+(TimerLableUtils.getTimerList().size - index1-index2 + 1)
                et_name.hint=timerLabel
            }
        })

        TTRxUtils.doubleClick(tv_click_bj,object : TTRxUtils.OnEvent{
            override fun onEventClick() {
                MobclickAgent.onEvent(this@TimerActivity,"My_Timer")
                showPopWindow(mTimerPopupWindow)
            }
        })



        // Restores the two-choice row and clears the field; timerLabel keeps its value until the
        // panel is reopened.
        bt_zdy_cancel.setOnClickListener {
            rl_bj_or_zdy.visibility=View.VISIBLE
            ll_zdy.visibility=View.GONE
            bt_start.visibility=View.VISIBLE
            et_name.setText("")
        }

        // The icon reflects the value isAddLabel is about to take: checked when it becomes true,
        // unchecked when it becomes false.
        tv_zdy_select.setOnClickListener {
            if (!isAddLabel){
                val drawableLeft = resources.getDrawable(R.mipmap.icon_select_check)
                drawableLeft.setBounds(0, 0, drawableLeft.minimumWidth, drawableLeft.minimumHeight)
                tv_zdy_select!!.setCompoundDrawables(drawableLeft, null, null, null)
                tv_zdy_select!!.compoundDrawablePadding= TTSizeUtils.dp2px(10f)
            }else{
                val drawableLeft = resources.getDrawable(R.mipmap.icon_noselect_check)
                drawableLeft.setBounds(0, 0, drawableLeft.minimumWidth, drawableLeft.minimumHeight)
                tv_zdy_select!!.setCompoundDrawables(drawableLeft, null, null, null)
                tv_zdy_select!!.compoundDrawablePadding= TTSizeUtils.dp2px(10f)
            }
            isAddLabel=!isAddLabel
        }


        // Seeds the dialog with the current duration in seconds, e.g. 2:30 passes 150; the
        // confirmed value goes back through initAngle.
        TTRxUtils.doubleClick(ll_selected_time,object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                val dialog = TTTimeSelectMinuteDialog(this@TimerActivity,minute*60+second)
                dialog.setOnSelectButtonListener(object : TTTimeSelectMinuteDialog.OnSelectButtonListener {

                    override fun sure(time: Int) {
                        initAngle(time/60,time%60)
                    }
                })
                dialog.show()
            }
        })


        // A 0:00 duration only shows a toast; otherwise toPlayOrPause posts the command for the
        // current state.
        TTRxUtils.doubleClick(bt_start,object : TTRxUtils.OnEvent{
            override fun onEventClick() {
                if (minute==0&&second==0) {
                    Toast.makeText(this@TimerActivity,"请先设定计时时间！",Toast.LENGTH_LONG).show()
                    return
                }
                MobclickAgent.onEvent(this@TimerActivity,"Start_Timer")
                toPlayOrPause()
            }
        })
        TTRxUtils.doubleClick(bt_zdy_start,object : TTRxUtils.OnEvent{
            override fun onEventClick() {
                if (minute==0&&second==0) {
                    Toast.makeText(this@TimerActivity,"请先设定计时时间！",Toast.LENGTH_LONG).show()
                    return
                }
                // The next id is read from Config.timerLabelId, incremented and saved before
                // insertion, and the list is rebuilt before starting.
                if (isAddLabel){
                    val labelId = Config.timerLabelId+1
                    Config.timerLabelId=labelId
                    TimerLableUtils.insertTimer(Timer(labelId,timerLabel, minute*60+second))
                    addTimerAdapter()
                }
                MobclickAgent.onEvent(this@TimerActivity,"Start_Timer")
                toPlayOrPause()
            }
        })
        // Pause and continue share toPlayOrPause; the stored state decides which event is posted.
        TTRxUtils.doubleClick(bt_pause,object : TTRxUtils.OnEvent{
            override fun onEventClick() {
                toPlayOrPause()
            }
        })
        TTRxUtils.doubleClick(bt_continue,object : TTRxUtils.OnEvent{
            override fun onEventClick() {
                toPlayOrPause()
            }
        })
        TTRxUtils.doubleClick(bt_stop,object : TTRxUtils.OnEvent{
            override fun onEventClick() {
                stopTimer()
            }
        })

        // Only non-empty text replaces timerLabel, so clearing the field keeps the last name or
        // the numbered default.
        et_name.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if ((s?.length ?: 0)>0)
                timerLabel= s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }


        })
        initTimerPopuWindow()
    }


    override fun setJkLayoutId(): Int = R.layout.timer_ac


    /**
     * Restores the picker from the stored duration, e.g. 1800 gives initAngle(30, 0), and sets the
     * buttons from the stored state.
     */
    override fun initJkData() {
        var time =Config.timerSeconds
        initAngle(time/60,time%60)
        updateViewStates(Config.timerState)
    }

    /**
     * Unregistering stops events from reaching the destroyed activity's views.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}

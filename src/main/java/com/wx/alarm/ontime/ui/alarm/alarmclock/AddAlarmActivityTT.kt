/*
 * Lets the user create a new alarm or edit an existing one, then saves it. actionStart puts the
 * alarm and a callback in companion statics and starts the activity. initJkView restores the alarm
 * from the intent id if the statics were lost, and initJkData copies the alarm into the select*
 * fields and draws the dial, day boxes, label, ring, volume and delay. Moving the dial writes hour
 * and minute through initTime, the day boxes read selectDays as a bit mask, and the volume, ring
 * and delay popups open above ll_show_pop. Saving needs storage permission; toAddAlarm then writes
 * the fields back into the shared alarm, stores it, notifies the callback and finishes.
 */
package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.ringtone.common.common.download.DownloadHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.adapter.TTDownloadRingAdapter
import com.wx.alarm.ontime.adapter.TTSystemRingAdapter
import com.wx.alarm.ontime.bean.TTColumnListBean
import com.wx.alarm.ontime.dialog.TTEditAlarmNameDialog
import com.wx.alarm.ontime.dialog.TTSetRingShowDialog
import com.wx.alarm.ontime.dialog.TTTimeSelectHourDialog
import com.wx.alarm.ontime.ttalarmclock.widget.CirclePicker
import com.wx.alarm.ontime.ui.alarm.alarmclock.bean.Alarm
import com.wx.alarm.ontime.ui.alarm.alarmclock.bean.AlarmSound
import com.wx.alarm.ontime.ui.alarm.alarmclock.interfaces.EditAlarmInterface
import com.wx.alarm.ontime.ui.alarm.util.AlarmClockUtils
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.alarm.util.RingUtil
import com.wx.alarm.ontime.ui.alarm.util.TimeUtils
import com.wx.alarm.ontime.ui.alarm.view.CommonPoPWindow
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.TTLogUtils
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTSizeUtils
import com.wx.alarm.ontime.util.TTStatusBarUtil

import kotlinx.android.synthetic.main.activity_add_alarm_layout.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.pow

/**
 * The activity is the dismiss listener of all three popups, so closing any of them runs onDismiss.
 */
class AddAlarmActivityTT : TTBaseActivity(), PopupWindow.OnDismissListener {

    var mVolumePopupWindow: CommonPoPWindow? = null// 选择音量
    var mRingPopupWindow: CommonPoPWindow? = null// 选择铃声
    var mDelayPopupWindow: CommonPoPWindow? = null// 选择延时唤醒
    var mAudioBeanTT: TTColumnListBean.Data? = null
    var mTTEditAlarmNameDialog: TTEditAlarmNameDialog? = null
    var type = 0
    var mTTTimeSelectHourDialog: TTTimeSelectHourDialog? = null
    var page = 0
    /**
     * Week days as a bit mask: bit i (2^i) is the i-th entry of Config.getWeekDays(). toAddAlarm
     * replaces 0 with -1 or -2, and no box shows as checked for values of 0 or below.
     */
    var selectDays = 0
    /**
     * Id the alarm is saved under: the existing id when editing, or one past the stored counter
     * for a new alarm.
     */
    var selectId = 0
    var selectLabel = ""
    var selectMinute = 0
    var selectSoundTitle = ""
    var selectSoundUri = ""
    var selectProgress = 0
    var mPosition = -1
    var mSystemPosition = -1
    /**
     * hour and minute are written only by initTime from the dial angle, and these are the values
     * toAddAlarm saves.
     */
    var hour = 0
    var minute = 0
    var systemAlarmSounds: ArrayList<AlarmSound> = ArrayList()
    var TTColumnList: MutableList<TTColumnListBean.Data> = ArrayList()
    var TTSystemRingAdapter: TTSystemRingAdapter? = null
    var TTDownloadRingAdapter: TTDownloadRingAdapter? = null
    var refreshLayout: SmartRefreshLayout? = null
    val REQUEST_CODE_GENERAL_DOWNLOAD_RING = 106// 下载铃声page
    var tv_load_percent: TextView? = null

    /**
     * Makes onWindowFocusChanged build the ring popup only once, at the first focus.
     */
    var isFirstFocus = true

    companion object {

        /**
         * Shared with actionStart; toAddAlarm changes this same object in place before inserting
         * it.
         */
        lateinit var alarm: Alarm
        var editAlarmInterface: EditAlarmInterface? = null


        /**
         * @param activity
         * @param eai      回调
         */
        fun actionStart(
            activity: Activity,
            alarm: Alarm, eai: EditAlarmInterface?
        ) {
            // The activity reads these two statics in initJkData, so it is opened through
            // actionStart; when the process was killed, restore reads the alarm back by the id put
            // in the intent.
            this@Companion.alarm = alarm
            editAlarmInterface = eai
            val intent = Intent(activity, AddAlarmActivityTT::class.java)
            intent.putExtra(Config.ALARM_ID, alarm.id)
            activity.startActivity(intent)
        }

        /** A screen recreated after the process was killed reads its alarm back by the intent's id. */
        private fun restore(intent: Intent) {
            // Fills the alarm only when the static is unset, so an alarm passed by actionStart
            // takes precedence over the intent id; a missing extra falls back to id 0.
            if (!this::alarm.isInitialized) alarm = AlarmClockUtils.getAlarmOrNew(intent.getIntExtra(Config.ALARM_ID, 0))
        }
    }


    override fun initJkData() {
        // Id 0 marks a new alarm.
        if (alarm.id == 0) {
            tv_title.text = "添加新闹钟"
            // With no saved alarms the ids restart at 1; otherwise the counter that toAddAlarm
            // advances gives the next id, so a counter of 4 gives 5.
            selectId =
                if (AlarmClockUtils.getAlarmList().size == 0) 1 else Config.getAlarmId() + 1
            // The default label numbers the alarm after the existing ones: with two saved alarms
            // it becomes 闹钟3.
            selectLabel = "闹钟" + (AlarmClockUtils.getAlarmList().size + 1)
            selectDays = 0
            // A new alarm inherits sound, volume and delay from the last saved alarm, which
            // toAddAlarm records; without one, it takes the values of the passed alarm.
            val alarmLastConfig = Config.getAlarmLastConfig()
            if (alarmLastConfig != null) {
                selectSoundTitle = alarmLastConfig.soundTitle
                selectSoundUri = alarmLastConfig.soundUri
                selectProgress = alarmLastConfig.volume
                selectMinute = alarmLastConfig.delayTimeInMinutes
            } else {
                selectSoundTitle = alarm.soundTitle
                selectSoundUri = alarm.soundUri
                selectProgress = alarm.volume
                selectMinute = alarm.delayTimeInMinutes
            }

        } else {
            tv_title.text = "编辑闹钟"
            tv_right_title.text = "删除闹钟"
            selectId = alarm.id
            selectDays = alarm.days
            selectLabel = alarm.label
            selectSoundTitle = alarm.soundTitle
            selectSoundUri = alarm.soundUri
            selectProgress = alarm.volume
            selectMinute = alarm.delayTimeInMinutes
        }
        TTLogUtils.e("alarm hour=" + alarm.timeInMinutes)
        // timeInMinutes counts from midnight, so 450 becomes hour 7, minute 30.
        initAngle(alarm.timeInMinutes / 60, alarm.timeInMinutes % 60)
        tv_alarm_name.text = selectLabel
        tv_alarm_ring.text = selectSoundTitle
        tv_alarm_voice.text = "${selectProgress}%"
        tv_alarm_sleep.text = "${selectMinute}分钟"
        initDays()
        initVoicePopuWindow()
        initDelayPopuWindow()
    }

    /**
     * Sets the dial to the given time and registers the listener. onTimeInitail fills hour and
     * minute without the auto fix, endTimeChanged shows the floating label and passes isAutoFix
     * true, and eventCancel hides the label.
     */
    fun initAngle(hour: Int, minutes: Int) {
        val selectAngle = TimeUtils.getFloatAngle(hour, minutes).toFloat()
        TTLogUtils.e("select Angle ${selectAngle}")
        timer.setInitialTime(selectAngle)
        timer.setOnTimerChangeListener(object :
            CirclePicker.OnTimerChangeListener {
            override fun eventCancel() {
                tv_scroll_time.visibility = View.INVISIBLE
            }


            override fun onTimeInitail(angle: Float) {
                initTime(angle)
            }

            override fun endTimeChanged(angle: Float) {
                tv_scroll_time.visibility = View.VISIBLE
                initTime(angle, true)
            }

        })
    }

    /**
     * TimeUtils.getAngleToTime returns "H:M". The text is split and parsed into the fields, then
     * padded to two digits, so 7:5 shows as 07 and 05.
     */
    private fun initTime(angle: Float, isAutoFix: Boolean = false) {
        val time = TimeUtils.getAngleToTime(angle, isAutoFix)
        TTLogUtils.e("alarm time ${time}")
        val timeArray = time.split(":")
        hour = timeArray[0].toInt()
        minute = timeArray[1].toInt()
        tv_hour.text = if (hour < 10) "0" + hour else hour.toString()
        tv_minute.text = if (minute < 10) "0" + minute else minute.toString()
        tv_scroll_time.text =
            String.format("%02d:%02d", hour, minute)
    }

    /**
     * Builds seven day boxes, where box i stands for bit 2^i; selectDays 5 marks boxes 0 and 2.
     * Each box gets a DayClickListener that holds its bit and box.
     */
    private fun initDays() {
        val weekDays = Config.getWeekDays()
        Log.e("alarm day", weekDays.toString())
        for (i in (0..6)) {
            val pow = 2.0.pow(i.toDouble()).toInt()
            Log.e("alarm pow", pow.toString())
            val container = layoutInflater.inflate(
                R.layout.item_day_container,
                edit_alarm_days_holder, false
            ) as TextView
            Log.e("alarm dayText", weekDays[i])
            container.text = weekDays[i]
            // The > 0 test keeps the values -1 and -2 from checking any box; the infix `and` binds
            // tighter than !=.
            val checked = selectDays > 0 && selectDays and pow != 0
            Log.e("alarm check", checked.toString())
            container.background =
                Config.getProperDayDrawable(this, checked)
            container.setTextColor(
                resources.getColor(
                    if (checked) R.color.color_white else R.color.color_black
                )
            )
            container.setOnClickListener(DayClickListener(pow, container, this, weekDays))
            edit_alarm_days_holder.addView(container)

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the coroutine launched by getRingList; RingUtil.destory is also called in
        // onPause and onDismiss.
        ringListJob?.cancel()
        RingUtil.destory()
    }

    override fun setJkLayoutId(): Int {
        return R.layout.activity_add_alarm_layout
    }

    /**
     * The volume and delay popups have fixed heights of 70dp and 85dp. The ring popup waits for
     * onWindowFocusChanged because its height comes from measured views.
     */
    private fun initVoicePopuWindow() {
        mVolumePopupWindow = CommonPoPWindow(
            this,
            VoicePopCallback(this),
            R.layout.item_volume_progress, TTSizeUtils.dp2px(70f)
        ).apply {
            setOnDismissListener(this@AddAlarmActivityTT)
        }
    }

    private fun initRingPopuWindow(height: Int) {
        mRingPopupWindow = CommonPoPWindow(
            this,
            RingPopupCallback(this),
            R.layout.item_popup_select_ring, height
        ).apply {
            setOnDismissListener(this@AddAlarmActivityTT)
        }
    }

    private fun initDelayPopuWindow() {
        mDelayPopupWindow = CommonPoPWindow(
            this,
            DelayPopupCallback(this),
            R.layout.item_ring_delay_select, TTSizeUtils.dp2px(85f)
        ).apply {
            setOnDismissListener(this@AddAlarmActivityTT)
        }
    }

    /**
     * Closes every dialog and popup; each popup's dismissal also reaches onDismiss, which calls
     * this method again.
     */
    fun setDismiss() {
        mTTEditAlarmNameDialog?.dismiss()
        mTTTimeSelectHourDialog?.dismiss()
        mRingPopupWindow?.dismiss()
        mVolumePopupWindow?.dismiss()
        mDelayPopupWindow?.dismiss()
    }

    /**
     * Only one popup shows at a time, since the others close first. The popup is centred over
     * ll_show_pop with its bottom at that view's top: x 0, view width 1080 and popup width 1080
     * give x 0, and y is location[1] minus the popup height. A null popup, such as the ring popup
     * before first focus, shows nothing.
     */
    fun showPopWindow(popWindow: CommonPoPWindow?) {
        setDismiss()
        val location = IntArray(2)
        ll_show_pop.getLocationOnScreen(location)//获取在整个屏幕内的绝对坐标,这一步很重要
        popWindow?.showAtLocation(
            ll_show_pop,
            Gravity.NO_GRAVITY,
            location[0] + ll_show_pop.width / 2 - popWindow.width / 2,
            location[1] - popWindow.height
        )
    }

    // Requests storage access, then runs the requested action
    @SuppressLint("CheckResult")
    fun checkAndRequestPermission(action: String? = null) {
        RxPermissions(this)
            .request(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
            )
            .subscribe { granted ->
                if (granted) {
                    // If access is refused, nothing runs, so the ring popup, saving and
                    // downloading all stay blocked. A null or unknown action also does nothing.
                    when (action) {
                        "selectRing" -> showPopWindow(mRingPopupWindow)
                        "addAlarm" -> toAddAlarm()
                        "downloadRing" -> downloadRing()
                    }
                }
            }
    }

    override fun initJkView(savedInstanceState: Bundle?) {
        // Must run before anything reads alarm, so a screen recreated without actionStart gets its
        // alarm back.
        restore(intent)
        TTStatusBarUtil.setPaddingSmart(this, rl_top)
        TTStatusBarUtil.darkMode(this, true)
        // Back leaves without saving.
        iv_back.setOnClickListener {
            MobclickAgent.onEvent(this@AddAlarmActivityTT, "Back_Alarm")
            setDismiss()
            finish()
        }
        TTRxUtils.doubleClick(tv_alarm_name, AlarmLabelClickListener(this))
        TTRxUtils.doubleClick(ll_selected_time, TimeSelectClickListener(this))
        TTRxUtils.doubleClick(tv_alarm_ring, object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@AddAlarmActivityTT, "Select_Alarm_Ring")
                checkAndRequestPermission("selectRing")
            }

        })
        TTRxUtils.doubleClick(tv_alarm_voice, object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@AddAlarmActivityTT, "Select_Alarm_Volume")
                showPopWindow(mVolumePopupWindow)
            }

        })
        TTRxUtils.doubleClick(tv_alarm_sleep, object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@AddAlarmActivityTT, "Select_Alarm_DelayTime")
                showPopWindow(mDelayPopupWindow)
            }

        })

        TTRxUtils.doubleClick(tv_add, object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@AddAlarmActivityTT, "Add_Alarm")
                setDismiss()
                checkAndRequestPermission("addAlarm")
            }

        })
        TTRxUtils.doubleClick(tv_right_title, DeleteAlarmClickListener(this))
        // Tapping the page background closes any open popup or dialog.
        ll_add_alarm.setOnClickListener { setDismiss() }
    }

    fun toAddAlarm() {
        // With no day picked, the alarm gets -1 when its time is later than
        // Config.getCurrentDayMinutes() and -2 otherwise. For example, at 8:00 (480) a 7:30 alarm
        // (450) gets -2.
        if (selectDays <= 0) {
            selectDays = if (hour * 60 + minute > Config.getCurrentDayMinutes()) {
                -1
            } else {
                -2
            }
        }

        // Saving a new alarm's id is what makes the next new alarm's id one higher; an edit keeps
        // its id and leaves the counter alone.
        if (alarm.id == 0) {
            Config.setAlarmId(selectId)
        }
        alarm.id = selectId
        alarm.timeInMinutes = hour * 60 + minute
        alarm.days = selectDays
        alarm.isEnabled = true
        alarm.label = selectLabel
        alarm.soundTitle = selectSoundTitle
        alarm.soundUri = selectSoundUri
        alarm.volume = selectProgress
        alarm.delayTimeInMinutes = selectMinute
        TTLogUtils.e("alarm $alarm")
        // Remembered so that the next new alarm starts with this sound, volume and delay.
        Config.setAlarmLastConfig(alarm)
        AlarmClockUtils.insertAlarm(alarm)
        // The caller's callback hears "add_alarm" before the screen closes.
        editAlarmInterface?.edit("add_alarm")
        this.finish()
    }

    private fun toRequestRing() {
        // The chosen online ring is stored as its download save path, not as its URL.
        selectSoundTitle = mAudioBeanTT!!.title
        selectSoundUri = DownloadHelper.getRingSavePath(mAudioBeanTT?.audiourl)
        tv_alarm_ring.text = mAudioBeanTT?.title
        TTSetRingShowDialog(this).show()
    }

    fun toRing() {
        toRequestRing()
    }

    fun getSystemRing() {
        // SystemRingLoader, which holds this activity, is the callback for
        // RingUtil.getAlarmSounds.
        RingUtil.getAlarmSounds(this, SystemRingLoader(this))
    }

    /**
     * Cancelled in onDestroy.
     */
    var ringListJob: Job? = null

    fun getRingList() {
        // The job is kept in ringListJob; the block runs on the main thread.
        ringListJob = CoroutineScope(Dispatchers.Main).launch(block = RingListBlock(this))
    }

    var ll_download: LinearLayout? = null
    fun downloadRing() {
        // Reached through checkAndRequestPermission("downloadRing"). It downloads the audiourl of
        // mAudioBeanTT, and RingDownloadListener receives the download callbacks.
        DownloadHelper.download(
            mAudioBeanTT?.audiourl,
            RingDownloadListener(this)
        )
    }

    var ll_no_network: LinearLayout? = null

    private fun getDensity(): Float {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        return dm.density
    }
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Views have real heights once the window has focus, so the ring popup is sized here, only
        // once.
        if (this.isFirstFocus) {
            this.isFirstFocus = false
            val reHeight = Rect()
            this.window.decorView.getWindowVisibleDisplayFrame(reHeight)
            TTLogUtils.e("screen height " + this.windowManager.defaultDisplay.height);
            TTLogUtils.e("rl height " + rl_top.getHeight());
            TTLogUtils.e("ll height " + ll_show_pop.getHeight());
            TTLogUtils.e("reHeight height " + reHeight.top);
            TTLogUtils.e("density height " + getDensity());
            // The height covers the screen below rl_top and above ll_show_pop, plus the visible
            // frame's top offset when density is above 2; for example, 1920 - 150 - 200 + 72 =
            // 1642.
            val height =
                (this.windowManager.defaultDisplay.height - rl_top.getHeight()) - ll_show_pop.getHeight() + if (getDensity() > 2) reHeight.top else 0;

            TTLogUtils.e("pop height " + height);
            initRingPopuWindow(height);
        }
    }

    override fun onDismiss() {
        TTLogUtils.e("mMessageMenuPopupWindow Dismiss");
        // Runs when any of the three popups closes; the remaining popups and dialogs are closed as
        // well.
        RingUtil.destory()
        setDismiss()
    }

    override fun onPause() {
        super.onPause()
        // Pausing runs the same RingUtil.destory call as onDestroy and onDismiss.
        RingUtil.destory()

    }


}

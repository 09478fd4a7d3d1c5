/*
 * Runs the screen for adding or editing one birthday and saving it. initBirthdayData hands in the
 * Birthday to edit, initJkData fills the name, date and check boxes from it, and the date dialog
 * writes each new choice back through showBirthdayDate into the mYear, mMonth, mDay, mIsLunar and
 * mIsGoneYear fields. addBirthday asks for storage permissions and then calls toAddBirthday. That
 * method copies the fields and check boxes into the Birthday, stores it, may set one reminder
 * clock, and closes the activity. The birthday field is lateinit, so initBirthdayData must run
 * before initJkData or toAddBirthday.
 */
package com.wx.alarm.ontime.ui.alarm.add

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.dialog.BirthdaySettingDialog
import com.wx.alarm.ontime.dialog.TTCancelReminderDialog
import com.wx.alarm.ontime.ui.alarm.birthday.bean.Birthday
import com.wx.alarm.ontime.ui.alarm.util.BirthdayUtils
import com.wx.alarm.ontime.ui.alarm.util.Config
import com.wx.alarm.ontime.ui.base.TTBaseFragment
import com.wx.alarm.ontime.util.TTDateUtils
import com.wx.alarm.ontime.util.TTRxUtils
import com.wx.alarm.ontime.util.TTToastUtils
import com.wx.alarm.ontime.util.ZSCalendarUtil
import com.wx.alarm.ontime.util.ZSLunarUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class AddBirthdayFragment : TTBaseFragment() {

    /**
     * Id the birthday is saved under; set in initJkData, either a fresh id or the edited
     * birthday's own.
     */
    var selectId = 0
    lateinit var birthday : Birthday
    var birthdaySettingDialog : BirthdaySettingDialog? = null;
    /**
     * These five fields hold the date last chosen, set only by showBirthdayDate; toAddBirthday
     * copies them into the Birthday and the dialog opens on them.
     */
    var mIsLunar = false;      //是否是农历生日
    var mIsGoneYear = false;
    var mYear = 0;
    var mMonth = 0;
    var mDay = 0;
    /**
     * Used as year, month and day at indexes 0, 1 and 2, the default date for a new birthday.
     */
    var cDate = ZSCalendarUtil.getCurrentDate();

    /**
     * Created with the fragment, so the SECOND read in checkBirthdayState is from that moment.
     */
    val calendar = Calendar.getInstance()
    /**
     * Time of day only, so the parsed values in checkBirthdayState compare times and ignore the
     * date.
     */
    val sdf = SimpleDateFormat("HH:mm:ss")
    /**
     * Filled once in initJkView; checkBirthdayState checks this stored time, not the time of
     * saving.
     */
    var now: String = ""
    val strStartTime = "23:55:00"
    val strEndTime = "23:59:59"

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // Granted saves at once. Refused shows a dialog: cancel still saves, while open only goes
        // to the app's system settings page and saves nothing.
        RxPermissions(this).request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe { granted ->
            if (granted) {
                //已授权逻辑
                toAddBirthday()

            } else {
                //被拒逻辑
                val dialog = TTCancelReminderDialog(requireActivity(), "为确保生日正常提醒，需要您授权相应的储存权限！")
                dialog.setOpenListen(object : TTCancelReminderDialog.Linsten {
                    override fun cancel() {
                        toAddBirthday()
                    }

                    override fun open() {
                        val packageUri = Uri.fromParts("package", requireActivity().packageName, null)
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(packageUri)
                        startActivity(intent)
                    }
                })
                dialog.show()

            }
        }
    }

    /**
     * 检查是否需要设置生日提醒闹钟
     */
    private fun checkBirthdayState(birthday: Birthday) {
        // Leaves at once unless TTDateUtils.isEffectiveDate accepts the stored time against the
        // 23:55:00 and 23:59:59 bounds, so most saves set no clock here.
        if (!TTDateUtils.isEffectiveDate(sdf.parse(now), sdf.parse(strStartTime), sdf.parse(strEndTime))) {
            return
        }
        // 时间单位是天
        val days = TTDateUtils.getBirthDay("$mYear-$mMonth-$mDay")
        if (days >= 9) {  // 距离生日不少于9天时，不设置生日提醒
            return
        }
        // Walks the reminder offsets from last to first. toAddBirthday builds them in the order 0,
        // 1, 3, 7, so the largest offset that still lies ahead wins. Only one clock is set,
        // because the loop returns after the first hit.
        for (i in birthday.days.size - 1 downTo 0) {
            // Minutes from now until the day that is birthday.days[i] days before the birthday.
            // Example: days = 5, offsets [0, 1, 3, 7], 1435 minutes into the day: offset 7 gives
            // (5 - 7) * 1440 - 1435 < 0 and is skipped; offset 3 gives 2 * 1440 - 1435 = 1445, so
            // the clock is set for offset 3.
            val remainMinutes = (days - birthday.days[i]) * 24 * 60 - Config.getCurrentDayMinutes()
            val remainSeconds = remainMinutes * 60 - calendar.get(Calendar.SECOND)
            Log.e("updateBirthday----0", "$days - $remainSeconds")
            if (remainMinutes > 0) {
                Config.setupBirthdayClock(birthday, birthday.days[i], remainSeconds)
                    return
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showBirthdayDate(isLunar: Boolean, isGoneYear: Boolean, mYear1: Int, mMonth1: Int, mDay1: Int) {
        // Stores the choice first, because toAddBirthday and the next dialog read these fields,
        // not the views.
        mIsLunar = isLunar;
        mIsGoneYear = isGoneYear;
        mYear = mYear1;
        mMonth = mMonth1;
        mDay = mDay1;

        // Four branches: lunar or solar, each with or without a year. The constellation comes from
        // the stored month and day in every branch, and the zodiac line is shown only for a lunar
        // date with a year.
        if (mIsGoneYear) { // 如果没有年份
            if (mIsLunar) {    // 农历生日
                // The stored values are solar, so the lunar text is worked out here and the solar
                // date is shown beside it.
                val chineseDate =  ZSLunarUtil.solarToLunar(mYear1, mMonth1, mDay1)
                requireView().findViewById<TextView>(R.id.add_birthday_choose_date).text = chineseDate[0] + chineseDate[1]
                requireView().findViewById<TextView>(R.id.add_birthday_gregorian_calendar).text = "公历：" + mMonth + "月" +  mDay + "日"
                requireView().findViewById<TextView>(R.id.add_birthday_gregorian_calendar).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.add_birthday_constellation).text = "星座：" +  TTDateUtils.star(mMonth1, mDay1)
                requireView().findViewById<TextView>(R.id.add_birthday_chinese_zodiac).visibility = View.GONE
                // getBirthDay is called with a "year-month-day" string, and its day count is split
                // into 30-day months. Example: 45 gives "距离1个月 15天后", and 0 gives "今天生日".
                val remainMonths =  TTDateUtils.getBirthDay(mYear1.toString() + "-" + mMonth1 + "-" + mDay1) / 30  //显示剩余月数
                val remainDays =  TTDateUtils.getBirthDay(mYear1.toString() + "-" + mMonth1 + "-" + mDay1) % 30    //显示剩余天数
                if (remainMonths == 0 && remainDays == 0) {
                    requireView().findViewById<TextView>(R.id.add_birthday_remaining).text = "今天生日"
                } else {
                    requireView().findViewById<TextView>(R.id.add_birthday_remaining).text = ("距离" + remainMonths + "个月 " + remainDays + "天后")
                }
            } else {    // 公历生日
                requireView().findViewById<TextView>(R.id.add_birthday_choose_date).text = "$mMonth1" + "月" + "$mDay1" +  "日"
                requireView().findViewById<TextView>(R.id.add_birthday_gregorian_calendar).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.add_birthday_constellation).text = "星座：" +  TTDateUtils.star(mMonth1, mDay1)
                requireView().findViewById<TextView>(R.id.add_birthday_chinese_zodiac).visibility = View.GONE
                val remainMonths =  TTDateUtils.getBirthDay(mYear1.toString() + "-" + mMonth1 + "-" + mDay1) / 30  //显示剩余月数
                val remainDays =  TTDateUtils.getBirthDay(mYear1.toString() + "-" + mMonth1 + "-" + mDay1) % 30    //显示剩余天数
                if (remainMonths == 0 && remainDays == 0) {
                    requireView().findViewById<TextView>(R.id.add_birthday_remaining).text = "今天生日"
                } else {
                    requireView().findViewById<TextView>(R.id.add_birthday_remaining).text = "距离" + remainMonths + "个月 " + remainDays + "天后"
                }
            }
        } else {    // 如果有年份
            if (mIsLunar) { // 农历生日
                val chineseDate =  ZSLunarUtil.solarToLunar(mYear1, mMonth1, mDay1)
                requireView().findViewById<TextView>(R.id.add_birthday_choose_date).text = "$mYear" +  "年" + chineseDate[0] + chineseDate[1]
                requireView().findViewById<TextView>(R.id.add_birthday_gregorian_calendar).text = "公历：" + mYear + "年" + mMonth + "月"+ mDay + "日"
                requireView().findViewById<TextView>(R.id.add_birthday_gregorian_calendar).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.add_birthday_constellation).text = ("星座：" +  TTDateUtils.star(mMonth1, mDay1))
                requireView().findViewById<TextView>(R.id.add_birthday_chinese_zodiac).text = ("生肖：" +  TTDateUtils.chineseZodiac(mYear1))
                requireView().findViewById<TextView>(R.id.add_birthday_chinese_zodiac).visibility = View.VISIBLE
                val remainMonths =  TTDateUtils.getBirthDay(mYear1.toString() + "-" + mMonth1 + "-" + mDay1) / 30  //显示剩余月数
                val remainDays =  TTDateUtils.getBirthDay(mYear1.toString() + "-" + mMonth1 + "-" + mDay1) % 30    //显示剩余天数
                if (remainMonths == 0 && remainDays == 0) {
                    requireView().findViewById<TextView>(R.id.add_birthday_remaining).text = "今天生日"
                } else {
                    requireView().findViewById<TextView>(R.id.add_birthday_remaining).text = ("距离" + remainMonths + "个月 " + remainDays + "天后")
                }
            } else {    // 公历生日
                requireView().findViewById<TextView>(R.id.add_birthday_choose_date).text = "$mYear" +  "年" + "$mMonth1" + "月" + "$mDay1" + "日"
                requireView().findViewById<TextView>(R.id.add_birthday_gregorian_calendar).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.add_birthday_constellation).text = ("星座：" +  TTDateUtils.star(mMonth, mDay))
                requireView().findViewById<TextView>(R.id.add_birthday_chinese_zodiac).visibility = View.GONE
                val remainMonths =  TTDateUtils.getBirthDay(mYear1.toString() + "-" + mMonth1 + "-" + mDay1) / 30  //显示剩余月数
                val remainDays =  TTDateUtils.getBirthDay(mYear1.toString() + "-" + mMonth1 + "-" + mDay1) % 30    //显示剩余天数
                if (remainMonths == 0 && remainDays == 0) {
                    requireView().findViewById<TextView>(R.id.add_birthday_remaining).text = "今天生日"
                } else {
                    requireView().findViewById<TextView>(R.id.add_birthday_remaining).text = ("距离" + remainMonths + "个月 " + remainDays + "天后")
                }
            }
        }
    }

    /**
     * 选择生日
     */
    private fun initBirthdaySettingDialog() {
        // A new dialog is built on each open, seeded with the current fields, so it starts on the
        // last date chosen.
        birthdaySettingDialog = BirthdaySettingDialog(activity!!, mIsLunar, mIsGoneYear, mYear, mMonth, mDay)
        birthdaySettingDialog?.setOnSelectButtonListener(object : BirthdaySettingDialog.OnSelectButtonListener {
            override fun toDate(isLunar: Boolean, isGoneYear: Boolean, year: Int, month: Int, day: Int) {
                // Every confirmed choice goes back through showBirthdayDate, which updates both
                // the fields and the labels.
                showBirthdayDate(isLunar, isGoneYear, year, month, day)
            }
        })
        birthdaySettingDialog?.show()
    }

    /**
     * Public entry point for saving; all saving goes through the permission request first.
     */
    fun addBirthday(){
        checkAndRequestPermission()
    }

    // 生日数据
    fun initBirthdayData(birthday: Birthday) {
        // Must be called before initJkData or toAddBirthday read the lateinit field; id 0 marks a
        // new birthday.
        this.birthday = birthday;
    }
    override fun setJkLayoutResId(): Int {
        return R.layout.fragment_add_birthday
    }

    override fun initJkData() {
        // A new birthday takes id 1 when the stored list is empty, otherwise one more than
        // Config.birthdayId, and it starts on today's date as a solar date with a year.
        if (birthday.id == 0) {
            if (BirthdayUtils.getBirthdayList().size == 0) {
                selectId = 1
            } else {
                selectId = Config.birthdayId + 1
            }
            // 公历生日
            showBirthdayDate(false, false, cDate[0], cDate[1], cDate[2])
        } else {
            // An edited birthday keeps its id, so insertBirthday gets the same id back.
            selectId = birthday.id
            requireView().findViewById<EditText>(R.id.add_birthday_input_name).setText(birthday.nickName)
            showBirthdayDate(birthday.isLunar, birthday.isGoneYear, birthday.mYear, birthday.mMonth, birthday.mDay)
            // Maps the stored offsets 0, 1, 3 and 7 to the four check boxes in that order; any
            // other value ticks nothing.
            for (i in birthday.days) {
                if (i == 0) {
                    requireView().findViewById<CheckBox>(R.id.add_birthday_check1).isChecked = true
                }
                if (i == 1) {
                    requireView().findViewById<CheckBox>(R.id.add_birthday_check2).isChecked = true
                }
                if (i == 3) {
                    requireView().findViewById<CheckBox>(R.id.add_birthday_check3).isChecked = true
                }
                if (i == 7) {
                    requireView().findViewById<CheckBox>(R.id.add_birthday_check4).isChecked = true
                }
            }
        }
    }

    override fun initJkView() {
        // The only point where now is set, so the save-time window check uses the time this view
        // was set up.
        now = sdf.format(Date())
        calendar.setFirstDayOfWeek(Calendar.MONDAY)

        // The date label is the only way to open the date dialog.
        TTRxUtils.doubleClick(requireView().findViewById(R.id.add_birthday_choose_date), object : TTRxUtils.OnEvent {
            override fun onEventClick() {
                initBirthdaySettingDialog()
            }
        })

        requireView().findViewById<EditText>(R.id.add_birthday_input_name)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Removes every space from the name as it is typed. The setText call fires this
            // listener again, but the new text has no space, so it stops after one pass. Example:
            // typing a space after "abc" gives start = 3, the text becomes "abc" again, and the
            // cursor goes back to 3.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().contains(" ")) {
                    val str = s.toString().split(" ")
                    val stringBuffer = StringBuffer()
                    for (i in str.indices) {
                        stringBuffer.append(str[i])
                    }
                    requireView().findViewById<EditText>(R.id.add_birthday_input_name)?.setText(stringBuffer.toString())
                    requireView().findViewById<EditText>(R.id.add_birthday_input_name)?.setSelection(start)
                }
            }
        })

    }

    //设置生日
    internal fun toAddBirthday() {
        // An empty or all-space name shows a toast and returns, so nothing is stored and the
        // screen stays open.
        val name = requireView().findViewById<EditText>(R.id.add_birthday_input_name).text.toString().trim()
        if (TextUtils.isEmpty(name)) {
            TTToastUtils.showShort("请输入姓名")
            return
        }
        // The offset list is rebuilt from the check boxes in ascending order 0, 1, 3, 7, which the
        // backward loop in checkBirthdayState relies on.
        birthday.days.clear()
        if (requireView().findViewById<CheckBox>(R.id.add_birthday_check1).isChecked) {
            birthday.days.add(0)
        } else {
            birthday.days.remove(java.lang.Integer.valueOf(0))
        }
        if (requireView().findViewById<CheckBox>(R.id.add_birthday_check2).isChecked) {
            birthday.days.add(1)
        } else {
            birthday.days.remove(java.lang.Integer.valueOf(1))
        }
        if (requireView().findViewById<CheckBox>(R.id.add_birthday_check3).isChecked) {
            birthday.days.add(3)
        } else {
            birthday.days.remove(java.lang.Integer.valueOf(3))
        }
        if (requireView().findViewById<CheckBox>(R.id.add_birthday_check4).isChecked) {
            birthday.days.add(7)
        } else {
            birthday.days.remove(java.lang.Integer.valueOf(7))
        }
        // Saving the id here lets the next new birthday take birthdayId + 1 in initJkData. An
        // edited birthday keeps its lower id, so the counter never goes back to an id in use.
        Config.birthdayId = maxOf(Config.birthdayId, selectId)
        // The date fields are copied from what showBirthdayDate last stored, not read back from
        // the labels.
        birthday.id = selectId
        birthday.nickName = name
        birthday.mYear = mYear
        birthday.mMonth = mMonth
        birthday.mDay = mDay
        birthday.isLunar = mIsLunar
        birthday.isGoneYear = mIsGoneYear
        // Stored before checkBirthdayState, which may set one reminder clock for the saved
        // birthday.
        BirthdayUtils.insertBirthday(birthday)
        checkBirthdayState(birthday)
        // Closes the whole host activity once the birthday is saved.
        requireActivity().finish()
    }
}

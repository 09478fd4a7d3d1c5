/*
 * Binds each alarm as a swipeable row showing its time, its label, a days or interval line and,
 * when enabled, a countdown to the next ring. Swipe state is tracked per alarm id, and opening a
 * row reports that alarm's id to the swipe listener. The on/off checkbox updates the alarm and,
 * depending on its days value, passes it to the toggle interface supplied at construction.
 */
package com.wx.alarm.ontime.adapter

import android.graphics.Color
import android.view.View
import android.widget.CheckBox

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ui.alarm.alarmclock.bean.Alarm
import com.wx.alarm.ontime.ui.alarm.alarmclock.interfaces.ToggleAlarmInterface
import com.wx.alarm.ontime.ui.alarm.util.AlarmClockUtils
import com.wx.alarm.ontime.ui.alarm.util.Config

class TTAlarmListAdapter(val toggleAlarmInterface: ToggleAlarmInterface) :
		BaseQuickAdapter<Alarm,
				BaseViewHolder>(R.layout.aa_alarms_list_item) {
	var nsSwipeListener: NsSwipeListener? = null
	var binderHelper: ViewBinderHelper? = ViewBinderHelper()

	init {
		// With this set, opening one row's swipe layout closes whichever other row was open.
		binderHelper!!.setOpenOnlyOne(true)
	}

	fun setSwipeListener(nsSwipeListener: NsSwipeListener) {
		this.nsSwipeListener = nsSwipeListener
	}

	override fun convert(holder: BaseViewHolder, item: Alarm) {
		val swipeRevealLayout: SwipeRevealLayout = holder.getView(R.id.item_swipe_layout)

		// Keyed by the alarm id, so a recycled view restores the open or closed state of the alarm
		// it now shows.
		binderHelper!!.bind(swipeRevealLayout, item.id.toString())
		holder.setText(R.id.item_alarm_desc, item.label)
		// Minutes of the day become seconds, then hours and minutes. For example, 1530 minutes is
		// 91800 seconds, giving hour 25 % 24 = 1 and minute 30, shown as 01:30.
		val timestamp = (item.getTimeInMinutes() * 60).toLong()
		val hour: Int = (((timestamp) / 3600) % 24).toInt()
		val minute: Int = (((timestamp) / 60) % 60).toInt()
		val alarmTimeString: String = String.format("%02d:%02d", hour, minute)
		holder.setText(R.id.item_alarm_time, alarmTimeString)


		if (item.getType() == 1) { //常规闹铃


			holder.setText(R.id.item_alarm_days,
					Config.getAlarmSelectedDaysString(item.getDays()))

		} else {
			// Non-regular alarms list each nonzero interval part, so 1 day and 2 hours give
			// 间隔1天2时. With no interval set, the row reads as a one-time alarm.
			if (item.getDelayTimeMonth() > 0 || item.getDelayTimeDay() > 0 || item.getDelayTimeHour() > 0 || item.getDelayTimeMinutes() > 0) {

				var intervalString = "间隔" + (if (item.getDelayTimeMonth() > 0) item.getDelayTimeMonth().toString() + "月" else "")
				intervalString += if (item.getDelayTimeDay() > 0) item.getDelayTimeDay().toString() + "天" else ""
				intervalString += if (item.getDelayTimeHour() > 0) item.getDelayTimeHour().toString() + "时" else ""
				intervalString += if (item.getDelayTimeMinutes() > 0) item.getDelayTimeMinutes().toString() + "分" else ""

				holder.setText(R.id.item_alarm_days, intervalString)
			} else {
				holder.setText(R.id.item_alarm_days, "一次闹钟")
			}

		}


		if (item.isEnabled()) {
			holder.setTextColor(R.id.item_alarm_time, Color.parseColor("#3F9AF4"))
			holder.setTextColor(R.id.item_alarm_desc, Color.parseColor("#999999"))
			holder.setTextColor(R.id.item_alarm_days, Color.parseColor("#999999"))
			holder.setTextColor(R.id.item_alarm_interval, Color.parseColor("#999999"))
			holder.setTextColor(R.id.item_alarm_add_folder, Color.parseColor("#999999"))
			holder.setBackgroundResource(R.id.item_alarm_add_folder, R.drawable.alarm_add_ns)
			if (item.getType() == 1) {

				// A days value of -1 counts as rung once its minute of the day is at or before the
				// current minute. Otherwise the countdown from Config is shown.
				if (item.getDays() == -1) {
					if (item.getTimeInMinutes() <= Config.getCurrentDayMinutes()) {
						holder.setVisible(R.id.item_alarm_interval, true)
						holder.setText(R.id.item_alarm_interval, "已经响铃")
					} else {
						holder.setVisible(R.id.item_alarm_interval, true)
						holder.setText(R.id.item_alarm_interval,
								Config.scheduleNextNormalAlarm(item) + "后响铃")
					}
				} else {
					holder.setVisible(R.id.item_alarm_interval, true)
					holder.setText(R.id.item_alarm_interval,
							Config.scheduleNextNormalAlarm(item) + "后响铃")
				}

			} else {
				if (item.getDelayTimeMonth() > 0 || item.getDelayTimeDay() > 0 || item.getDelayTimeHour() > 0 || item.getDelayTimeMinutes() > 0) {
					holder.setVisible(R.id.item_alarm_interval, true)
					holder.setText(R.id.item_alarm_interval,
							Config.scheduleNextIntervalAlarm(item, false, false) + "后响铃")
				} else {
					holder.setVisible(R.id.item_alarm_interval, false)
				}
			}

		} else {
			// Disabled rows use the same colours with a 0x60 alpha prefix, so they draw faded, and
			// their countdown is hidden.
			holder.setTextColor(R.id.item_alarm_time, Color.parseColor("#603F9AF4"))
			holder.setTextColor(R.id.item_alarm_desc, Color.parseColor("#60999999"))
			holder.setTextColor(R.id.item_alarm_days, Color.parseColor("#60999999"))
			holder.setVisible(R.id.item_alarm_interval, false)

			holder.setTextColor(R.id.item_alarm_add_folder, Color.parseColor("#60999999"))
			holder.setBackgroundResource(R.id.item_alarm_add_folder, R.drawable.alarm_minus_ns)
		}

		val toggle = holder.getView<CheckBox>(R.id.item_alarm_toggle)
		toggle.isChecked = item.isEnabled()

		toggle.setOnClickListener { v: View? ->
			notifyDataSetChanged()
			// The new state is read from the checkbox after the click has flipped it.
			item.setEnabled(toggle.isChecked())
			if (item.getDays() > 0 // 常规闹钟：设置多天才执行
			) {
				toggleAlarmInterface.alarmToggled(item)
			} else if (item.getDays() == -1) { // 临时闹钟：设置当天才执行
				if (item.getTimeInMinutes() <= Config.getCurrentDayMinutes()) {
					item.setDays(-2)
				}

				AlarmClockUtils.updateAlarm(item)
				toggleAlarmInterface.alarmToggled(item)

			} else if (item.getDays() == -2) {
				toggleAlarmInterface.alarmToggled(item)

			} else {

				// For any other days value, switching on is undone here: the box is unchecked
				// again, the alarm stays disabled, and only switching off is reported.
				if (toggle.isChecked()) {
					toggle.isChecked = false
					item.setEnabled(false)
				} else {
					toggleAlarmInterface.alarmToggled(item)
				}

			}
		}


		swipeRevealLayout.setSwipeListener(object : SwipeRevealLayout.SwipeListener {
			override fun onSlide(ns: SwipeRevealLayout, slideOffset: Float) {}

			override fun onOpened(ns: SwipeRevealLayout) {
				if (nsSwipeListener != null) {
					nsSwipeListener?.selectNsId(item.getId())
				}
			}

			override fun onClosed(ns: SwipeRevealLayout) {}
		})

	}

	/**
	 * Receives the id of the alarm whose row was swiped open.
	 */
	fun interface NsSwipeListener {
		fun selectNsId(id: Int?)
	}
}

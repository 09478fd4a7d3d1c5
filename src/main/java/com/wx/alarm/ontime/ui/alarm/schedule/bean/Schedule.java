package com.wx.alarm.ontime.ui.alarm.schedule.bean;

import com.wx.alarm.ontime.bean.RemindSettingBean;

import java.util.List;

/**
 * One schedule, kept as Gson JSON by ScheduleUtils. date is its start date as "yyyy年M月d日" (the
 * list groups by it); months are 1-based; an end date of all zeros means none. days is a weekday
 * mask as for alarms, or -1 (today) / -2 (tomorrow), and timeInMinutes the start's minute of the
 * day. repeatSetting 0 does not repeat. While iSign is set, Config arms no reminder for it.
 */
public class Schedule {
   public String date;
   public int id;
   public int timeInMinutes;
   public int categoryId;
   public String categoryString;
   public String remarksString = "";
   public int beginYear;
   public int beginMonth;
   public int beginDay;
   public int beginHour;
   public int beginMinute;
   public int beginSecond;
   public int endYear;
   public int endMonth;
   public int enDay;
   public int endHour;
   public int endMinute;
   public int state;
   public int repeatSetting;
   public int type;
   public int days;
   public List<RemindSettingBean> remindList;
   public int repeatWeek;
   public int repeatMonth;
   public String location;
   public String content;
   public boolean iSign;

   public Schedule(String date, int id, int timeInMinutes, int categoryId, String categoryString,
                   int beginYear, int beginMonth, int beginDay, int beginHour, int beginMinute, int beginSecond,
                   int state, int repeatSetting, int type, int days, List<RemindSettingBean> remindList,
                   int repeatWeek, int repeatMonth, String location, String content) {
      this.date = date;
      this.id = id;
      this.timeInMinutes = timeInMinutes;
      this.categoryId = categoryId;
      this.categoryString = categoryString;
      this.beginYear = beginYear;
      this.beginMonth = beginMonth;
      this.beginDay = beginDay;
      this.beginHour = beginHour;
      this.beginMinute = beginMinute;
      this.beginSecond = beginSecond;
      this.state = state;
      this.repeatSetting = repeatSetting;
      this.type = type;
      this.days = days;
      this.remindList = remindList;
      this.repeatWeek = repeatWeek;
      this.repeatMonth = repeatMonth;
      this.location = location;
      this.content = content;
   }

   public String getContent() {
      return this.content;
   }

   public int getRepeatSetting() {
      return this.repeatSetting;
   }

   public int getBeginYear() {
      return this.beginYear;
   }

   public int getBeginMonth() {
      return this.beginMonth;
   }

   public int getBeginDay() {
      return this.beginDay;
   }

   public int getBeginHour() {
      return this.beginHour;
   }

   public int getBeginMinute() {
      return this.beginMinute;
   }

   public int getEndYear() {
      return this.endYear;
   }

   public int getEndMonth() {
      return this.endMonth;
   }

   public int getEnDay() {
      return this.enDay;
   }

   public int getEndHour() {
      return this.endHour;
   }

   public int getEndMinute() {
      return this.endMinute;
   }

   public boolean getISign() {
      return this.iSign;
   }

   public List<RemindSettingBean> getRemindList() {
      return this.remindList;
   }

   public int getCategoryId() {
      return this.categoryId;
   }

   public String getCategoryString() {
      return this.categoryString;
   }

   public String getRemarksString() {
      return this.remarksString;
   }
}

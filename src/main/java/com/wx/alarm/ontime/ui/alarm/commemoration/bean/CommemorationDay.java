package com.wx.alarm.ontime.ui.alarm.commemoration.bean;

import java.util.List;

/**
 * A commemoration day, kept as Gson JSON by CommemorationDayUtils; the month of its date is 1-based.
 * days holds the reminders as days ahead of the date (0, 1, 3, 7). isLunar shows the date in the
 * lunar calendar, isGoneYear hides its year. isSelected and iShowed are the list's delete-mode marks.
 * They sort in the order they were added (by id).
 */
public class CommemorationDay implements Comparable<CommemorationDay> {
   public int id;
   public String nickName;
   public int mYear;
   public int mMonth;
   public int mDay;
   public List<Integer> days;
   public boolean runMonth;
   public boolean isSolarOpen;
   public boolean isChineseOpen;
   public boolean isLunar;
   public boolean isGoneYear;
   public boolean isSelected;
   public boolean iShowed;

   public CommemorationDay(int id, String nickName, int mYear, int mMonth, int mDay, List<Integer> days,
         boolean runMonth, boolean isSolarOpen, boolean isChineseOpen) {
      this.id = id;
      this.nickName = nickName;
      this.mYear = mYear;
      this.mMonth = mMonth;
      this.mDay = mDay;
      this.days = days;
      this.runMonth = runMonth;
      this.isSolarOpen = isSolarOpen;
      this.isChineseOpen = isChineseOpen;
   }

   @Override
   public int compareTo(CommemorationDay other) {
      return Integer.compare(this.id, other.id);
   }
}

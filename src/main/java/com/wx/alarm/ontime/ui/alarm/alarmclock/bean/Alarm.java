package com.wx.alarm.ontime.ui.alarm.alarmclock.bean;

/**
 * One alarm, kept as Gson JSON by AlarmClockUtils.
 * timeInMinutes is the minute of the day (510 = 08:30). days is a weekday mask (Monday = 1 ..
 * Sunday = 64, see Config.getDayBits), or -1 for a single ring today and -2 for tomorrow. type 1 is
 * a normal alarm; type 2 is an interval alarm that starts at beginDate* and then repeats every
 * delayTimeMonth/Day/Hour/Minutes. delayTimeInMinutes is the snooze time. Alarms sort by time of day.
 */
public class Alarm implements Comparable<Alarm> {
   public int id;
   public int timeInMinutes;
   public int days;
   public boolean enabled;
   public String soundTitle;
   public String soundUri;
   public String label;
   public int volume;
   public int delayTimeInMinutes;
   public boolean isVibrate;
   public int type;
   public int delayTimeMonth;
   public int delayTimeDay;
   public int delayTimeHour;
   public int delayTimeMinutes;
   /** The start date of an interval alarm; the month is 1-based. */
   public int beginDateYear;
   public int beginDateMonth;
   public int beginDateDay;
   public int beginDateHour;
   public int beginDateMinute;

   public Alarm(int id, int timeInMinutes, int days, boolean enabled, String soundTitle, String soundUri,
                String label, int volume, int delayTimeInMinutes, boolean isVibrate, int type,
                int delayTimeMonth, int delayTimeDay, int delayTimeHour, int delayTimeMinutes) {
      this.id = id;
      this.timeInMinutes = timeInMinutes;
      this.days = days;
      this.enabled = enabled;
      this.soundTitle = soundTitle;
      this.soundUri = soundUri;
      this.label = label;
      this.volume = volume;
      this.delayTimeInMinutes = delayTimeInMinutes;
      this.isVibrate = isVibrate;
      this.type = type;
      this.delayTimeMonth = delayTimeMonth;
      this.delayTimeDay = delayTimeDay;
      this.delayTimeHour = delayTimeHour;
      this.delayTimeMinutes = delayTimeMinutes;
   }

   public int getId() {
      return this.id;
   }

   public int getTimeInMinutes() {
      return this.timeInMinutes;
   }

   public int getDays() {
      return this.days;
   }

   public void setDays(int days) {
      this.days = days;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public int getType() {
      return this.type;
   }

   public int getDelayTimeMonth() {
      return this.delayTimeMonth;
   }

   public int getDelayTimeDay() {
      return this.delayTimeDay;
   }

   public int getDelayTimeHour() {
      return this.delayTimeHour;
   }

   public int getDelayTimeMinutes() {
      return this.delayTimeMinutes;
   }

   @Override
   public int compareTo(Alarm other) {
      if (this.timeInMinutes != other.timeInMinutes) {
         return Integer.compare(this.timeInMinutes, other.timeInMinutes);
      }
      return Integer.compare(this.id, other.id);
   }
}

package com.wx.alarm.ontime.bean;

/**
 * Fields stay null or 0 until their setters run, so getSolar returns null before setSolar.
 */
public class ZSDateBean {
   public String[] lunar;
   public String lunarHoliday;
   public int[] solar;
   public String solarHoliday;
   public String term;
   public int type;

   public String[] getLunar() {
      return this.lunar;
   }

   public String getLunarHoliday() {
      return this.lunarHoliday;
   }

   public int[] getSolar() {
      return this.solar;
   }

   public String getSolarHoliday() {
      return this.solarHoliday;
   }

   public String getTerm() {
      return this.term;
   }

   public int getType() {
      return this.type;
   }

   public void setLunar(String[] lunar) {
      this.lunar = lunar;
   }

   public void setLunarHoliday(String lunarHoliday) {
      this.lunarHoliday = lunarHoliday;
   }

   /**
    * Always builds a new three-element array in year, month, day order. getSolar returns that same
    * array.
    */
   public void setSolar(int year, int month, int day) {
      this.solar = new int[]{year, month, day};
   }

   public void setSolarHoliday(String solarHoliday) {
      this.solarHoliday = solarHoliday;
   }

   public void setTerm(String term) {
      this.term = term;
   }

   public void setType(int type) {
      this.type = type;
   }
}

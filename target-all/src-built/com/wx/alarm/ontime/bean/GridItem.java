package com.wx.alarm.ontime.bean;

/**
 * A single grid entry. drawableId is only shown for title rows, and text is shown for both kinds.
 */
public class GridItem {
   public int drawableId;
   public boolean isTitle;
   public String text;

   public int getDrawableId() {
      return this.drawableId;
   }

   public String getText() {
      return this.text;
   }

   public boolean isTitle() {
      return this.isTitle;
   }

   public void setDrawableId(int drawableId) {
      this.drawableId = drawableId;
   }

   public void setText(String text) {
      this.text = text;
   }

   public void setTitle(boolean isTitle) {
      this.isTitle = isTitle;
   }
}

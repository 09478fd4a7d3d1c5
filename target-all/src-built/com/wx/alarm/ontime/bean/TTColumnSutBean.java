package com.wx.alarm.ontime.bean;

import java.util.List;

/**
 * The sub columns (tabs) of a ring column.
 */
public class TTColumnSutBean {
   public Data data;

   public Data getData() {
      return this.data;
   }

   public static class Data {
      public List<Col> cols;

      public List<Col> getCols() {
         return this.cols;
      }

      /**
       * One sub column. selected is a client flag, not sent by the server.
       */
      public static class Col {
         public String id;
         public String name;
         public boolean selected;

         public String getId() {
            return this.id;
         }

         public String getName() {
            return this.name;
         }

         public boolean isSelected() {
            return this.selected;
         }

         public void setSelected(boolean selected) {
            this.selected = selected;
         }
      }
   }
}

package com.wx.alarm.ontime.bean;

import java.util.List;

/**
 * A page of rings from the ring server; data is null past the last page.
 */
public class TTColumnListBean {
   public List<Data> data;

   public List<Data> getData() {
      return this.data;
   }

   /**
    * One ring. playing is a client flag, not sent by the server.
    */
   public static class Data {
      public String id;
      public String title;
      public String aword;
      public String audiourl;
      public String singer;
      public int duration;
      public int listencount;
      public boolean playing;

      public String getId() {
         return this.id;
      }

      public String getTitle() {
         return this.title;
      }

      public String getAword() {
         return this.aword;
      }

      public String getAudiourl() {
         return this.audiourl;
      }

      public String getSinger() {
         return this.singer;
      }

      public int getDuration() {
         return this.duration;
      }

      public int getListencount() {
         return this.listencount;
      }

      public boolean isPlaying() {
         return this.playing;
      }

      public void setPlaying(boolean playing) {
         this.playing = playing;
      }
   }
}

/*
 * Shows a flat list of grid items in a RecyclerView grid, where items flagged as titles render
 * with an icon and text and span a full row, and other items render as single clickable text
 * cells. The item's title flag drives three things: the view type, which view holder gets
 * inflated, and the span size set up when the adapter is attached. Clicking a content cell passes
 * that item's text to an optional listener.
 */
package com.wx.alarm.ontime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wx.alarm.ontime.R;
import com.wx.alarm.ontime.bean.GridItem;

import java.util.List;

/**
 * The attached RecyclerView must use a GridLayoutManager, because onAttachedToRecyclerView casts
 * its layout manager to that type.
 */
public class SZRcvGridTitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   public static final int TYPE_CONTENT = 1;
   public static final int TYPE_TITLE = 0;
   /**
    * Stays null until setOnClickLisenter is called; clicks made while it is null are dropped.
    */
   public SZRcvGridTitleAdapter.OnClickLisenter onClickLisenter;
   public Context mContext;
   /**
    * The list is kept by reference, so changes made to it elsewhere show up here once the adapter
    * is notified.
    */
   public List<GridItem> dataList;

   public SZRcvGridTitleAdapter(Context context, List<GridItem> dataList) {
      this.mContext = context;
      this.dataList = dataList;
   }

   /**
    * Every title check reads the item's flag at that position, so the view type, span size and
    * binding all agree for the same item.
    */
   private boolean isTitle(int position) {
      return this.dataList.get(position).isTitle();
   }

   public int getItemCount() {
      return this.dataList.size();
   }

   public int getItemViewType(int position) {
      return this.isTitle(position) ? TYPE_TITLE : TYPE_CONTENT;
   }

   public SZRcvGridTitleAdapter.OnClickLisenter getOnClickLisenter() {
      return this.onClickLisenter;
   }

   public void onAttachedToRecyclerView(RecyclerView recyclerView) {
      // A layout manager of any other type throws ClassCastException here, and a null one fails at
      // setSpanSizeLookup.
      final GridLayoutManager layoutManager = (GridLayoutManager)recyclerView.getLayoutManager();
      // Title items take the whole row, content items one cell
      layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
         public int getSpanSize(int position) {
            // For example, with a span count of 4 a title returns 4 and fills its row, so the
            // content item after it starts a new row.
            return SZRcvGridTitleAdapter.this.isTitle(position) ? layoutManager.getSpanCount() : 1;
         }
      });
   }

   public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      // The cast below is safe only because onCreateViewHolder picks the holder type from the same
      // title flag.
      if (this.isTitle(position)) {
         SZRcvGridTitleAdapter.TitleViewHolder titleHolder = (SZRcvGridTitleAdapter.TitleViewHolder)viewHolder;
         titleHolder.tv.setText(this.dataList.get(position).getText());
         titleHolder.iv.setImageResource(this.dataList.get(position).getDrawableId());
      } else {
         SZRcvGridTitleAdapter.MyViewHolder itemHolder = (SZRcvGridTitleAdapter.MyViewHolder)viewHolder;
         itemHolder.tv.setText(this.dataList.get(position).getText());
         // The listener is set again on every bind, so a recycled view replaces its old handler
         // instead of stacking a second one.
         itemHolder.myItemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               if (SZRcvGridTitleAdapter.this.onClickLisenter != null) {
                  // The text is read from the list when the click happens, using the position
                  // captured when the view was bound.
                  SZRcvGridTitleAdapter.this.onClickLisenter.click(SZRcvGridTitleAdapter.this.dataList.get(position).getText());
               }

            }
         });
      }

   }

   /**
    * TYPE_TITLE inflates the title layout; any other view type falls through to the content
    * layout.
    */
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      if (viewType == TYPE_TITLE) {
         return new SZRcvGridTitleAdapter.TitleViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.item_grid_title, parent, false));
      }
      View view = LayoutInflater.from(mContext).inflate(R.layout.item_grid_content, parent, false);
      return new MyViewHolder(view);
   }

   public void setOnClickLisenter(SZRcvGridTitleAdapter.OnClickLisenter onClickLisenter) {
      this.onClickLisenter = onClickLisenter;
   }

   /**
    * Receives the text of the clicked content item.
    */
   public interface OnClickLisenter {
      void click(String text);
   }

   /**
    * Wraps a content cell and keeps its root view so the whole cell can take clicks.
    */
   public static class MyViewHolder extends RecyclerView.ViewHolder {
      public TextView tv;
      public View myItemView;

      public MyViewHolder(View itemView) {
         super(itemView);
         tv = (TextView) itemView.findViewById(R.id.tv_grid_text);
         myItemView = itemView;
      }
   }

   public static class TitleViewHolder extends RecyclerView.ViewHolder {
      public ImageView iv;
      public TextView tv;

      public TitleViewHolder(View itemView) {
         super(itemView);
         this.tv = (TextView)itemView.findViewById(R.id.tv_grid_title);
         this.iv = (ImageView)itemView.findViewById(R.id.iv_grid_title);
      }
   }
}

package com.wx.alarm.ontime.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * The view must not be null, because the !! throws NullPointerException on null.
 */
open class TTBaseRecViewHolder(view: View?) : RecyclerView.ViewHolder(view!!)

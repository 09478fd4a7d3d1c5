package com.wx.alarm.ontime.ui.alarm.view

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.LayoutRes

/**
 * A popup showing the layout layoutId; the callback finds and wires its views. Its width and
 * height are known before it shows (callers place it with them): the width is the layout's own,
 * the height is the given one (pixels) or else the layout's own. A tap outside closes it.
 */
class CommonPoPWindow @JvmOverloads constructor(
    activity: Activity,
    callback: PopCallback,
    @LayoutRes layoutId: Int,
    height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
) : PopupWindow(activity) {

    interface PopCallback {
        fun getPopWindowChildView(contentView: View?)
    }

    init {
        val view = LayoutInflater.from(activity).inflate(layoutId, null, false)
        contentView = view
        callback.getPopWindowChildView(view)
        val metrics = activity.resources.displayMetrics
        view.measure(
            View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
            if (height > 0) View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            else View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST)
        )
        setWidth(view.measuredWidth)
        setHeight(if (height > 0) height else view.measuredHeight)
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}

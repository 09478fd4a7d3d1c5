package com.wx.alarm.ontime.ui.alarm.view

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.annotation.LayoutRes

/**
 * A popup showing the layout layoutId; the callback finds and wires its views. Its width and
 * height are known before it shows (callers place it with them): the width is the one the layout
 * gives its root (or the content's), the height the given one in pixels, else the layout's. A tap
 * outside closes it.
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
        // Inflated against a parent so the layout's own root size is kept.
        val view = LayoutInflater.from(activity).inflate(layoutId, FrameLayout(activity), false)
        contentView = view
        callback.getPopWindowChildView(view)
        val metrics = activity.resources.displayMetrics
        val lp = view.layoutParams
        view.measure(
            measureSpec(lp.width, metrics.widthPixels),
            measureSpec(if (height > 0) height else lp.height, metrics.heightPixels)
        )
        setWidth(view.measuredWidth)
        setHeight(view.measuredHeight)
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun measureSpec(size: Int, screen: Int): Int = when {
        size > 0 -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
        size == ViewGroup.LayoutParams.MATCH_PARENT -> View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.EXACTLY)
        else -> View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.AT_MOST)
    }
}

package app.ui.style

import android.view.View
import android.widget.TextView

/**
 * Small UI style helpers.
 */

fun TextView.applyTextColor(color: Int) {
    // color is a packed ARGB value, not a resource id.
    setTextColor(color)
}

fun View.applyBackgroundColor(color: Int) {
    setBackgroundColor(color)
}

fun View.applyBackgroundResource(resId: Int) {
    setBackgroundResource(resId)
}

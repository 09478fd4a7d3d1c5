package com.wx.alarm.ontime.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.annotation.ColorInt

/**
 * Builds a styled text for a TextView: each style applies to the text appended last, and create()
 * puts the whole text into the view.
 */
class TTSpanUtils private constructor(private val textView: TextView) {
    private val builder = SpannableStringBuilder()
    private var start = 0

    fun append(text: CharSequence): TTSpanUtils {
        start = builder.length
        builder.append(text)
        return this
    }

    fun setForegroundColor(@ColorInt color: Int): TTSpanUtils {
        builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /** size in sp when isSp, else in pixels. */
    fun setFontSize(size: Int, isSp: Boolean): TTSpanUtils {
        builder.setSpan(AbsoluteSizeSpan(size, isSp), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun create(): SpannableStringBuilder {
        textView.text = builder
        return builder
    }

    companion object {
        fun with(textView: TextView): TTSpanUtils = TTSpanUtils(textView)
    }
}

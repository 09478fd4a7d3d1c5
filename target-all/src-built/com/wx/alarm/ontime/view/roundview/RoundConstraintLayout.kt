package com.wx.alarm.ontime.view.roundview

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class RoundConstraintLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    val delegate = RoundDelegate(this, context, attrs)
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (delegate.isCircle()) {
            // Set after super.onLayout so height is final; half the height rounds the short ends
            // fully, e.g. height 80 gives radius 40.
            delegate.setRadius(height / 2)
        } else {
            delegate.resetRadius()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Uses the size from the previous layout, so the first pass (width 0) measures normally;
        // e.g. 200x120 then becomes 120x120.
        if (delegate.isSquare() && width > 0 && height > 0) {
            // Square mode: measure both sides to the shorter edge
            val finalWidthSpec =
                    MeasureSpec.makeMeasureSpec(width.coerceAtMost(height),
                            MeasureSpec.EXACTLY)
            super.onMeasure(finalWidthSpec, finalWidthSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}

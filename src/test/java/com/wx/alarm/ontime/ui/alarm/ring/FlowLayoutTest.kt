/*
 * Measures and lays out three children in a FlowLayout exactly 100 px wide with unlimited height.
 * Children sit left to right, each taking its width plus right margin, until the next one would
 * overflow. The next child then wraps under the tallest child of the row, and the measured height
 * adds up the row heights.
 */
package com.wx.alarm.ontime.ui.alarm.ring

import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FlowLayoutTest {

    @Test
    fun childrenFillARowWithTheirMarginsThenWrap() {
        val context = RuntimeEnvironment.getApplication()
        val flow = FlowLayout(context)
        fun tag(width: Int, height: Int, rightMargin: Int = 0) = View(context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(width, height).also { it.rightMargin = rightMargin }
        }
        val first = tag(40, 10, rightMargin = 10)
        val second = tag(50, 20)
        val third = tag(30, 10)
        listOf(first, second, third).forEach { flow.addView(it) }

        flow.measure(
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // Layout uses the measured height, so the positions checked below come from one
        // measure-and-layout pass.
        flow.layout(0, 0, 100, flow.measuredHeight)

        // 40 + 10 + 50 fills the 100 exactly; the third starts a row under the taller second.
        assertEquals(listOf(0, 50, 0), listOf(first.left, second.left, third.left))
        assertEquals(listOf(0, 0, 20), listOf(first.top, second.top, third.top))
        // 30 is the first row's height, 20 (set by its taller second child), plus the second row's
        // 10.
        assertEquals(30, flow.measuredHeight)
    }
}

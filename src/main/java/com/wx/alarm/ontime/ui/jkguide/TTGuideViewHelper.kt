/*
 * Builds a full-screen overlay on the activity's decor view that dims everything except cut-outs
 * around chosen views. The builder methods only record view ids, types and flags. show() looks up
 * the views at that moment, adds the overlay, and wires the close tap only if listenter() ran
 * before it. GuideView draws one even-odd path: the whole overlay plus one shape per target, so
 * each shape becomes a hole in the dim fill. Targets whose view was not found are skipped when
 * drawing.
 */
package com.wx.alarm.ontime.ui.jkguide

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.wx.alarm.ontime.R

/**
 * A first-use guide: dims the screen except the views added with addView (type 0 a circle around
 * the view, any other type a rectangle), with a hint under the first one. After listenter() a tap
 * anywhere closes it, and the dismiss block runs then.
 */
class TTGuideViewHelper(private val activity: Activity?) {
    private val targets = ArrayList<Pair<Int, Int>>()
    private var tapToClose = false
    private var onDismiss: (() -> Unit)? = null

    fun addView(viewId: Int, type: Int): TTGuideViewHelper {
        targets.add(viewId to type)
        return this
    }

    /** Lets a tap close the guide. */
    fun listenter(): TTGuideViewHelper {
        tapToClose = true
        return this
    }

    fun dismiss(block: () -> Unit): TTGuideViewHelper {
        onDismiss = block
        return this
    }

    fun show() {
        // With no activity, show does nothing.
        val activity = activity ?: return
        val decor = activity.window.decorView as ViewGroup
        // Ids are resolved now, so the target views must already be in the activity's layout when
        // show runs. An id that is not found gives null.
        val guide = GuideView(activity, targets.map { (id, type) -> activity.findViewById<View>(id) to type })
        if (tapToClose) {
            guide.setOnClickListener {
                // The overlay is removed before the block runs, so the block sees the screen
                // without it.
                decor.removeView(guide)
                onDismiss?.invoke()
            }
        }
        decor.addView(guide, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    @SuppressLint("ViewConstructor")
    private class GuideView(context: Context, private val targets: List<Pair<View?, Int>>) : FrameLayout(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, R.color.core_ui_guide_backdrop)
        }
        private val hint = TextView(context).apply {
            setText(R.string.core_ui_guide_hint)
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
        private val path = Path()
        private val location = IntArray(2)
        private val own = IntArray(2)

        init {
            // FrameLayout skips onDraw by default, and without this call the dim layer and its
            // holes are never drawn.
            setWillNotDraw(false)
            addView(hint, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))
        }

        /** Where the view is, in this overlay's coordinates. */
        private fun boundsOf(view: View): RectF {
            view.getLocationInWindow(location)
            // Subtracting the overlay's own window position gives the view's place inside the
            // overlay. For example, a view at window (100, 300) in an overlay at (0, 24) gets left
            // 100 and top 276.
            getLocationInWindow(own)
            val left = (location[0] - own[0]).toFloat()
            val top = (location[1] - own[1]).toFloat()
            return RectF(left, top, left + view.width, top + view.height)
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, left, top, right, bottom)
            val first = targets.firstOrNull()?.first ?: return
            val bounds = boundsOf(first)
            // The hint sits under the view, kept on screen.
            val x = (bounds.centerX() - hint.width / 2).coerceIn(0f, maxOf(0f, (width - hint.width).toFloat()))
            val below = bounds.bottom + hint.height / 2
            // The hint goes below the view when it fits on screen there; otherwise it goes above
            // the view with a gap of half its height. For example, with bounds.top at 1000 and a
            // hint 40 high, y is 940.
            val y = if (below + hint.height <= height) below else bounds.top - hint.height * 3 / 2
            hint.translationX = x
            hint.translationY = y
        }

        override fun onDraw(canvas: Canvas) {
            path.reset()
            path.fillType = Path.FillType.EVEN_ODD
            path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            for ((view, type) in targets) {
                if (view == null) continue
                val bounds = boundsOf(view)
                if (type == 0) {
                    // The radius is half the larger side plus PAD, so a 48×30 view gets a radius
                    // of 36.
                    val radius = maxOf(bounds.width(), bounds.height()) / 2 + PAD
                    path.addCircle(bounds.centerX(), bounds.centerY(), radius, Path.Direction.CW)
                } else {
                    bounds.inset(-PAD, -PAD)
                    path.addRect(bounds, Path.Direction.CW)
                }
            }
            canvas.drawPath(path, paint)
        }

        companion object {
            private const val PAD = 12f
        }
    }
}

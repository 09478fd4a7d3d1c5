/*
 * Stand-in for SwipeRevealLayout 1.4 (com.chauthai.swipereveallayout.SwipeRevealLayout, not
 * served by Maven Central). It holds two children: the first is the secondary view (e.g. edit /
 * delete buttons), kept at the right edge; the second is the main view on top of it. Dragging the
 * main view to the left opens the layout and reveals the secondary view; releasing settles it open
 * or closed; dragging it back to the right closes it.
 */
package com.chauthai.swipereveallayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

class SwipeRevealLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    interface SwipeListener {
        fun onClosed(view: SwipeRevealLayout)
        fun onOpened(view: SwipeRevealLayout)
        /** slideOffset runs from 0 (closed) to 1 (open). */
        fun onSlide(view: SwipeRevealLayout, slideOffset: Float)
    }

    private var swipeListener: SwipeListener? = null
    /** Told of each settled state (true = open); ViewBinderHelper keeps the rows' states with it. */
    internal var stateListener: ((Boolean) -> Unit)? = null
    private var lockDrag = false
    /** Left edge of the main view: 0 when closed, minus the secondary width when open. */
    private var mainLeft = 0
    private var opened = false

    private val secondaryView: View? get() = if (childCount >= 2) getChildAt(0) else null
    private val mainView: View? get() = if (childCount >= 2) getChildAt(1) else getChildAt(0)
    private val openDistance: Int get() = secondaryView?.measuredWidth ?: 0

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, DragCallback())

    private inner class DragCallback : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean =
            !lockDrag && child === mainView && openDistance > 0

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int =
            left.coerceIn(-openDistance, 0)

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int = child.top

        override fun getViewHorizontalDragRange(child: View): Int = openDistance

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            parent?.requestDisallowInterceptTouchEvent(true)
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            mainLeft = left
            if (openDistance > 0) swipeListener?.onSlide(this@SwipeRevealLayout, -left.toFloat() / openDistance)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val open = when {
                xvel < -FLING_VELOCITY -> true
                xvel > FLING_VELOCITY -> false
                else -> -releasedChild.left > openDistance / 2
            }
            if (dragHelper.settleCapturedViewAt(if (open) -openDistance else 0, releasedChild.top)) {
                ViewCompat.postOnAnimation(this@SwipeRevealLayout, settleStep)
            }
        }

        override fun onViewDragStateChanged(state: Int) {
            if (state == ViewDragHelper.STATE_IDLE) settled(mainLeft != 0)
        }
    }

    fun setSwipeListener(listener: SwipeListener?) {
        swipeListener = listener
    }

    /** While locked the layout can't be dragged. */
    fun setLockDrag(lock: Boolean) {
        lockDrag = lock
    }

    fun isOpened(): Boolean = opened

    fun open(animation: Boolean) = moveTo(-openDistance, animation)

    fun close(animation: Boolean) = moveTo(0, animation)

    private fun moveTo(left: Int, animation: Boolean) {
        val main = mainView ?: return
        if (animation && ViewCompat.isLaidOut(this) && dragHelper.smoothSlideViewTo(main, left, main.top)) {
            ViewCompat.postOnAnimation(this, settleStep)
        } else {
            // Without animation the state just changes, and the listeners are not told.
            dragHelper.abort()
            mainLeft = left
            opened = left != 0
            requestLayout()
        }
    }

    private fun settled(open: Boolean) {
        if (open == opened) return
        opened = open
        stateListener?.invoke(open)
        if (open) swipeListener?.onOpened(this) else swipeListener?.onClosed(this)
    }

    /** Moves the settling main view one frame further, until it arrives. */
    private val settleStep: Runnable = object : Runnable {
        override fun run() {
            if (dragHelper.continueSettling(false)) ViewCompat.postOnAnimation(this@SwipeRevealLayout, this)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        dragHelper.shouldInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val main = mainView
        if (main == null) {
            setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec))
            return
        }
        measureChild(main, widthMeasureSpec, heightMeasureSpec)
        val width = resolveSize(main.measuredWidth + paddingLeft + paddingRight, widthMeasureSpec)
        val height = resolveSize(main.measuredHeight + paddingTop + paddingBottom, heightMeasureSpec)
        // The secondary view is as high as the row.
        secondaryView?.let {
            measureChild(it, widthMeasureSpec, MeasureSpec.makeMeasureSpec(height - paddingTop - paddingBottom, MeasureSpec.EXACTLY))
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val right = r - l - paddingRight
        secondaryView?.let {
            it.layout(right - it.measuredWidth, paddingTop, right, paddingTop + it.measuredHeight)
        }
        mainView?.let {
            val idle = dragHelper.viewDragState == ViewDragHelper.STATE_IDLE
            val left = paddingLeft + if (opened && idle) -openDistance else mainLeft.coerceIn(-openDistance, 0)
            it.layout(left, paddingTop, left + it.measuredWidth, paddingTop + it.measuredHeight)
        }
    }

    companion object {
        private const val FLING_VELOCITY = 300f
    }
}

/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout, not
 * served by Maven Central). It holds one content view (e.g. a RecyclerView): pulling it down from
 * its top asks the listener to refresh, pulling it up from its end asks for more (when enabled).
 * The content follows the finger and springs back; no header or footer art is drawn. While a
 * refresh or load-more runs, no new one starts until finishRefresh / finishLoadMore.
 */
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlin.math.abs

class SmartRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), RefreshLayout {

    private var listener: OnRefreshLoadMoreListener? = null
    private var enableLoadMore = true
    private var refreshing = false
    private var loading = false

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /** How far (after damping) the content must be pulled before releasing starts the action. */
    private val triggerDistance = 60 * resources.displayMetrics.density
    private var downY = 0f
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private var pull = 0

    override fun setOnRefreshLoadMoreListener(listener: OnRefreshLoadMoreListener?): RefreshLayout {
        this.listener = listener
        return this
    }

    override fun setEnableLoadMore(enabled: Boolean): RefreshLayout {
        enableLoadMore = enabled
        return this
    }

    override fun finishRefresh(): RefreshLayout {
        refreshing = false
        return this
    }

    override fun finishLoadMore(): RefreshLayout {
        loading = false
        return this
    }

    private fun startPull(dy: Float): Int {
        val content = getChildAt(0) ?: return 0
        if (refreshing || loading || abs(dy) <= touchSlop) return 0
        return when {
            dy > 0 && !content.canScrollVertically(-1) -> 1
            dy < 0 && enableLoadMore && !content.canScrollVertically(1) -> -1
            else -> 0
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                pull = 0
            }
            MotionEvent.ACTION_MOVE -> if (pull == 0) pull = startPull(ev.y - downY)
        }
        return pull != 0
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val content = getChildAt(0) ?: return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                pull = 0
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - downY
                if (pull == 0) pull = startPull(dy)
                if (pull != 0) {
                    // Damped, and only in the direction of the pull.
                    content.translationY = if (pull > 0) maxOf(dy, 0f) / 2 else minOf(dy, 0f) / 2
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val offset = content.translationY
                content.animate().translationY(0f).start()
                val released = ev.actionMasked == MotionEvent.ACTION_UP
                if (released && pull > 0 && offset >= triggerDistance) {
                    refreshing = true
                    listener?.onRefresh(this)
                } else if (released && pull < 0 && -offset >= triggerDistance) {
                    loading = true
                    listener?.onLoadMore(this)
                }
                pull = 0
            }
        }
        return true
    }
}

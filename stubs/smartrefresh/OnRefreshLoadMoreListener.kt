/*
 * Stand-in for SmartRefreshLayout 1.x's listener
 * (com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener, not served by Maven Central).
 */
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshLayout

interface OnRefreshLoadMoreListener {
    /** The content was pulled down from its top. */
    fun onRefresh(refreshLayout: RefreshLayout)

    /** The content was pulled up from its end. */
    fun onLoadMore(refreshLayout: RefreshLayout)
}

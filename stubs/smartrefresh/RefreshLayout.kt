/*
 * Stand-in for SmartRefreshLayout 1.x's API types (com.scwang.smartrefresh.layout.api.RefreshLayout
 * and listener.OnRefreshLoadMoreListener; the library is not served by Maven Central).
 */
package com.scwang.smartrefresh.layout.api

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

interface RefreshLayout {
    /** Ends a refresh that the listener was told about. */
    fun finishRefresh(): RefreshLayout

    /** Ends a load-more that the listener was told about. */
    fun finishLoadMore(): RefreshLayout

    /** Whether pulling up at the end of the content asks for more. */
    fun setEnableLoadMore(enabled: Boolean): RefreshLayout

    fun setOnRefreshLoadMoreListener(listener: OnRefreshLoadMoreListener?): RefreshLayout
}

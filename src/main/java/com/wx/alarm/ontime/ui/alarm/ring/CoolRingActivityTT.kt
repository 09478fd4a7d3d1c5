/*
 * Shows a ring catalogue on one screen. getData fetches the column tabs and selects the first one,
 * whose id goes into subId; getDataList then fetches that column's rings twenty per page, with
 * from as the page index that refreshLayout's refresh and load-more drive. getRmssList puts hot
 * words into a FlowLayout, and the search layer, tracked by status, shows them with the saved
 * history until searchFor runs a search into the second list. Setting a ring runs
 * checkAndRequestPermission, downloadVideo and toRing, with mAudioBeanTT holding the chosen ring;
 * requests run as coroutines on the activity's MainScope, which onDestroy cancels.
 */
package com.wx.alarm.ontime.ui.alarm.ring

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ringtone.common.common.download.DownloadHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.tbruyelle.rxpermissions2.RxPermissions
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.adapter.TTColumnListAdapter
import com.wx.alarm.ontime.adapter.TTColumnSubAdapter
import com.wx.alarm.ontime.adapter.TTSearchHiAdapter
import com.wx.alarm.ontime.adapter.TTSearchListAdapter
import com.wx.alarm.ontime.bean.TTColumnListBean
import com.wx.alarm.ontime.bean.TTColumnSutBean
import com.wx.alarm.ontime.dialog.TTSetRingShowDialog
import com.wx.alarm.ontime.ttapi.RetrofitClientTT
import com.wx.alarm.ontime.ttapi.RING_URL
import com.wx.alarm.ontime.ui.alarm.util.RingUtil
import com.wx.alarm.ontime.util.TTLogUtils
import com.wx.alarm.ontime.util.TTSearchHiUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.HashMap
import java.util.UUID

// Loads the column categories without the carousel entry and selects the first one
suspend fun CoolRingActivityTT.getData() {
    // Any failure here, including the request itself, ends in toException, which shows the
    // no-network view with its retry.
    try {

        // px is the page index, ps the page size, and tc a fresh token per request: a 36-character
        // UUID with its four dashes removed, so 32 characters.
        val map: MutableMap<String, Any> = HashMap()
        map["a"] = "d5be54d3df6bddba"
        map["id"] = "324821"
        map["px"] = 0
        map["ps"] = 20
        map["tc"] = UUID.randomUUID().toString().replace("-", "")
        val response =
            RetrofitClientTT(RING_URL).service.getColumnSub(map)
        if (response.data?.cols != null) {
            cloumnSub = response.data?.cols!!.filter { it.name != "轮播图" }

            // The selected tab's id becomes subId, which getDataList needs before it can build its
            // request.
            cloumnSub!![0].selected = true
            subId = cloumnSub!![0].id
            TTLogUtils.d("subid " + cloumnSub?.get(0)?.id)
            TTColumnSubAdapter?.setNewInstance(cloumnSub as MutableList<TTColumnSutBean.Data.Col>?)
            // Set before the list request: the adapter hands the listener only to the tab views
            // it creates afterwards, and those are created while the request runs.
            TTColumnSubAdapter?.setOnItemClickListener(CoolRingActivityTTGetDataItemClick(this))
            // This runs in the same coroutine, so the tabs are already shown when the first page
            // of rings is requested.
            getDataList()
        }

    } catch (e: Exception) {
        toException(e)
    }

}

/**
 * The ring hall: column tabs with their ring lists (refresh and load-more), preview, hot words and
 * search with its history, and setting a ring as the alarm ring after the storage permission and
 * the download.
 */
class CoolRingActivityTT : AppCompatActivity(), CoroutineScope by MainScope() {
    /**
     * Id of the selected column; getDataList reads it with !!, so getData must have set it first.
     */
    var subId: String? = null
    var cloumnSub: List<TTColumnSutBean.Data.Col>? = null
    /**
     * Page index of the column list: refresh resets it to 0, and load-more adds 1 before each
     * request.
     */
    var from = 0
    /**
     * The column rings loaded so far, across all pages; item clicks index into it by adapter
     * position.
     */
    var TTColumnList: MutableList<TTColumnListBean.Data> = ArrayList()
    var TTColumnListAdapter: TTColumnListAdapter? = null
    var TTColumnSubAdapter: TTColumnSubAdapter? = null
    var TTSearchListAdapter: TTSearchListAdapter? = null
    var TTSearchHiAdapter: TTSearchHiAdapter? = null
    var TTSearchHiUtils: TTSearchHiUtils? = null
    var searchContent: String? = null
    /**
     * Page index of the search list, used the same way as from.
     */
    var searchFrom = 0
    var searchListTT: MutableList<TTColumnListBean.Data> = ArrayList()
    /**
     * The ring picked for setting, read by downloadVideo and toRing.
     */
    var mAudioBeanTT: TTColumnListBean.Data? = null
    /**
     * Position of the column item clicked last, or -1 before any click; used to tell a second tap
     * on the same row.
     */
    var mPosition = -1
    var mSearchPosition = -1

    /** Which list the preview came from: 0 the column list, 1 the search list. */
    var type = 0

    /** "flow" while the search layer (hot words, history, results) is open, else "". */
    var status = ""

    /**
     * Asks RingUtil each time, so the activity keeps no playing state of its own.
     */
    val isPlaying: Boolean
        get() = RingUtil.isPlaying()

    /**
     * The adapters are created before they are attached to their RecyclerViews, and loadAll comes
     * last, once every listener is in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cool_ring)
        TTSearchHiUtils = TTSearchHiUtils()
        TTColumnSubAdapter = TTColumnSubAdapter()
        TTColumnListAdapter = TTColumnListAdapter()
        TTSearchListAdapter = TTSearchListAdapter()
        TTSearchHiAdapter = TTSearchHiAdapter()
        findViewById<RecyclerView>(R.id.rv_column_sub).run {
            layoutManager = LinearLayoutManager(this@CoolRingActivityTT, RecyclerView.HORIZONTAL, false)
            adapter = TTColumnSubAdapter
        }
        findViewById<RecyclerView>(R.id.rv_column_list).run {
            layoutManager = LinearLayoutManager(this@CoolRingActivityTT)
            adapter = TTColumnListAdapter
        }
        findViewById<RecyclerView>(R.id.re_ring_sslb).run {
            layoutManager = LinearLayoutManager(this@CoolRingActivityTT)
            adapter = TTSearchListAdapter
        }
        findViewById<RecyclerView>(R.id.re_ring_ssls).run {
            layoutManager = LinearLayoutManager(this@CoolRingActivityTT)
            adapter = TTSearchHiAdapter
        }
        TTSearchHiAdapter?.setDeleteListener(object : TTSearchHiAdapter.Linstener {
            override fun onClick(item: String) {
                TTSearchHiUtils?.deleteHistory(item)
                showHistory()
            }
        })
        // Tapping a history entry runs that word's search again.
        TTSearchHiAdapter?.setOnItemClickListener { _, _, position ->
            searchFor(TTSearchHiAdapter!!.data[position])
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                from = 0
                toRefreshGetData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // For example, after the first page (px 0), load-more raises from to 1, so the
                // next request asks for px 1.
                from++
                launch { getDataList() }
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout2).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                toRefreshSearchData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                searchFrom++
                launch { loadSearchList() }
            }
        })
        findViewById<View>(R.id.iv_back).setOnClickListener { onBackPressed() }
        val searchBox = findViewById<EditText>(R.id.ring_r)
        searchBox.setOnClickListener { showSearchLayer() }
        searchBox.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) showSearchLayer() }
        // Returns true only for the search action; any other action keeps its default handling.
        searchBox.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) searchFor(searchBox.text.toString())
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        findViewById<View>(R.id.tv_ring_search).setOnClickListener { searchFor(searchBox.text.toString()) }
        findViewById<View>(R.id.tv_retry).setOnClickListener { loadAll() }
        loadAll()
    }

    /** Loads the column tabs with the first tab's rings, and the hot words. */
    private fun loadAll() {
        // The no-network view is hidden before retrying, and toException shows it again if a
        // request fails.
        findViewById<View>(R.id.ll_no_network).visibility = View.GONE
        // The tabs and the hot words load in separate coroutines, so neither waits for the other.
        launch { getData() }
        getRmssList()
    }

    suspend fun getDataList() {
        try {
            val map = HashMap<String, Any>()
            //必备参数
            map["a"] = "YOUR_APP_KEY"
            map["id"] = subId!!
            map["px"] = from
            map["ps"] = 20
            map["tc"] = UUID.randomUUID().toString().replace("-", "")

            //接口调用
            val ttResponse = RetrofitClientTT(RING_URL).service.getColumnList(map)

            // from tells which indicator this request belongs to: page 0 came from refresh, later
            // pages from load-more.
            if (from == 0) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            } else {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }

            //接口处理
            ttResponse.run {
                // A missing body leaves the list as it was; the indicator has already been
                // finished above.
                if (data == null) return

                // A page shorter than the page size is taken as the last one. For example, 13
                // items turn load-more off, while exactly 20 keep it on.
                if (data!!.size < 20) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                }

                if (from == 0) {
                    // Page 0 replaces the whole list. Later pages are appended to the same list
                    // and handed to the adapter again.
                    TTColumnList = data as MutableList<TTColumnListBean.Data>
                    TTColumnListAdapter?.setNewInstance(TTColumnList)
                } else {
                    TTColumnList.addAll(data as MutableList<TTColumnListBean.Data>)
                    TTColumnListAdapter?.setList(TTColumnList)
                }
                TTColumnListAdapter!!.run {
                    // The listeners are set again after every page, each holding the activity so
                    // it can reach the list and playback.
                    setOnItemClickListener(CoolRingItemClickListener(this@CoolRingActivityTT))
                    setSetListener(CoolRingSetListener(this@CoolRingActivityTT))
                }
            }
        } catch (e: Exception) {
            // The indicator is finished on failure too, so the refresh or load-more spinner does
            // not keep running.
            if (from == 0) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            } else {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }
            toException(e)
        }
    }

    private fun getRmssList() {
        launch {
            try {
                val params = HashMap<String, Any>()
                params["a"] = "YOUR_APP_KEY"
                params["tc"] = UUID.randomUUID().toString().replace("-", "")
                val data = RetrofitClientTT(RING_URL).service.getRmSearchList(params)

                // The old words are removed first, so a retry does not show them twice.
                findViewById<FlowLayout>(R.id.fl_jishenyiqu).removeAllViews()
                // Each hot word gets its own inflated view. A null word list throws here and goes
                // to toException.
                for (index in 0 until data.data!!.size) {
                    val inflate = LayoutInflater.from(this@CoolRingActivityTT).inflate(R.layout.flow_txt, null, false)
                    var tvValue = inflate.findViewById<TextView>(R.id.tvValue)
                    tvValue.text = data.data[index]
                    findViewById<FlowLayout>(R.id.fl_jishenyiqu).addView(inflate)

                    // The listener gets the whole response and the index of this word.
                    tvValue.setOnClickListener(RmssListItemClickListener(this@CoolRingActivityTT, data, index))
                }
            } catch (e: Exception) {
                toException(e)
            }
        }
    }

    /** A request failed: the lists give way to the no-network view with its retry. */
    fun toException(e: Exception) {
        TTLogUtils.e("ring hall request failed: $e")
        // Only shows the error view; loadAll hides it again on retry.
        findViewById<View>(R.id.ll_no_network).visibility = View.VISIBLE
    }

    /** Reloads the selected column's rings from the first page. */
    fun toRefreshGetData() {
        from = 0
        launch { getDataList() }
    }

    /** Searches searchContent from the first page, showing the results in place of the hot words. */
    fun toRefreshSearchData() {
        // The search restarts from page 0. The hot-word and history block gives way to the result
        // list.
        searchFrom = 0
        status = "flow"
        findViewById<View>(R.id.ll_ring_search).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_ring_column).visibility = View.GONE
        findViewById<View>(R.id.ll_ring_flow).visibility = View.GONE
        findViewById<View>(R.id.wss).visibility = View.GONE
        findViewById<View>(R.id.re_ring_sslb).visibility = View.VISIBLE
        findViewById<View>(R.id.refreshLayout2).visibility = View.VISIBLE
        // loadSearchList searches for searchContent at page searchFrom.
        launch { loadSearchList() }
    }

    /** A search typed in the box or picked from the history: saved to the history, then run. */
    private fun searchFor(word: String) {
        val content = word.trim()
        // Blank input is ignored, so it neither searches nor enters the history.
        if (content.isEmpty()) return
        toHideSoft()
        searchContent = content
        findViewById<EditText>(R.id.ring_r).setText(content)
        // The word is saved before showHistory refreshes the history list.
        TTSearchHiUtils?.insertHistory(content)
        showHistory()
        status = "flow"
        // Any preview stops before the results replace the list it came from.
        if (isPlaying) pause()
        toRefreshSearchData()
    }

    /** Opens the search layer on its hot words and history. */
    private fun showSearchLayer() {
        status = "flow"
        findViewById<View>(R.id.ll_ring_search).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_ring_column).visibility = View.GONE
        findViewById<View>(R.id.ll_ring_flow).visibility = View.VISIBLE
        findViewById<View>(R.id.wss).visibility = View.GONE
        findViewById<View>(R.id.refreshLayout2).visibility = View.GONE
        showHistory()
    }

    private fun showHistory() {
        val list = TTSearchHiUtils?.historyList ?: mutableListOf()
        // The history list is reversed in place before display, and an empty history hides its
        // whole block.
        list.reverse()
        findViewById<LinearLayout>(R.id.ll_no_search_history).visibility =
            if (list.isEmpty()) View.GONE else View.VISIBLE
        TTSearchHiAdapter?.setNewInstance(list)
    }

    override fun onBackPressed() {
        // While the search layer is open, back only closes it; a second back leaves the activity.
        if (status == "flow") {
            // Closes the search layer back to the columns.
            status = ""
            toHideSoft()
            if (isPlaying) pause()
            findViewById<View>(R.id.ll_ring_search).visibility = View.GONE
            findViewById<View>(R.id.refreshLayout2).visibility = View.GONE
            findViewById<View>(R.id.wss).visibility = View.GONE
            findViewById<View>(R.id.ll_ring_flow).visibility = View.VISIBLE
            findViewById<View>(R.id.ll_ring_column).visibility = View.VISIBLE
            findViewById<EditText>(R.id.ring_r).clearFocus()
        } else {
            super.onBackPressed()
        }
    }

    fun play(url: String) {
        RingUtil.play(url)
    }

    fun pause() {
        RingUtil.pause()
    }

    fun toHideSoft() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(findViewById<View>(R.id.ring_r).windowToken, 0)
    }

    /** The ring goes to external storage, so the storage permission is asked for first. */
    @SuppressLint("CheckResult")
    fun checkAndRequestPermission() {
        // requestEach emits one result per permission asked, and each result goes to the consumer.
        RxPermissions(this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(CoolRingActivityTTCheckPermissionConsumer(this))
    }

    fun downloadVideo() {
        // The ring is downloaded from the chosen ring's audiourl.
        DownloadHelper.download(mAudioBeanTT?.audiourl, CoolRingActivityTTDownloadVideo(this))
    }

    fun toShowPermissionFail() {
        Toast.makeText(this, "没有存储权限，无法设置铃声！", Toast.LENGTH_SHORT).show()
    }

    /** The downloaded ring becomes the alarm ring. */
    fun toRing() {
        // With no ring chosen there is nothing to set, so this returns.
        val bean = mAudioBeanTT ?: return
        // The file path comes from the same audiourl that downloadVideo fetched.
        RingSetUtil.setDefaultRing(
            this, DownloadHelper.getRingSavePath(bean.audiourl), bean.title, bean.singer,
            object : RingSetUtil.Listener {
                override fun onSuccess() {
                    TTSetRingShowDialog(this@CoolRingActivityTT).show()
                }
            })
    }

    override fun onPause() {
        super.onPause()
        // A preview stops when the activity leaves the foreground.
        if (isPlaying) pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released, and the scope is cancelled so that pending requests stop before
        // they touch destroyed views.
        RingUtil.destory()
        cancel()
    }
}

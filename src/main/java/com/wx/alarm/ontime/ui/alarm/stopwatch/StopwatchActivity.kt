/*
 * Shows a stopwatch whose total is the time saved from earlier runs plus the current run, measured
 * on elapsedRealtime. While it runs, a runnable on the main looper redraws the time every 10 ms.
 * The visible buttons depend on whether it is running and whether any time is counted. Laps are
 * added at the top of the list, and each lap's time comes from the total of the lap above it.
 */
package com.wx.alarm.ontime.ui.alarm.stopwatch

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.adapter.TTStopWatchAdapter
import com.wx.alarm.ontime.ui.alarm.stopwatch.bean.Lap
import com.wx.alarm.ontime.ui.alarm.util.TimeUtils
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.TTStatusBarUtil

import kotlinx.android.synthetic.main.activity_stopwatch.*

/**
 * 秒表: start, pause, resume, reset; each lap goes on top of the list.
 */
class StopwatchActivity : TTBaseActivity() {

    private val lapAdapter = TTStopWatchAdapter()
    private val tickHandler = Handler(Looper.getMainLooper())

    /** Time counted before the current run, in milliseconds. */
    private var accumulated = 0L
    /** elapsedRealtime at the start of the current run; 0 while not running. */
    private var runStart = 0L

    // The runnable posts itself again each time, so it only stops when removeCallbacks is called,
    // as in pause and onDestroy.
    private val tick = object : Runnable {
        override fun run() {
            showTime()
            tickHandler.postDelayed(this, TICK_MILLIS)
        }
    }

    // Example: accumulated 5000, runStart 1000, now 3500 gives 7500 ms.
    private fun totalTime(): Long =
        accumulated + if (runStart > 0) SystemClock.elapsedRealtime() - runStart else 0L

    private fun showTime() {
        tv_stopwatch_time.text = TimeUtils.formatStopwatchTime(totalTime())
    }

    private fun showButtons(running: Boolean) {
        // Paused means stopped with time counted. After a reset accumulated is 0, so only the
        // start button shows.
        val paused = !running && accumulated > 0
        bt_stopwatch_start.visibility = if (!running && !paused) View.VISIBLE else View.GONE
        bt_stopwatch_pause.visibility = if (running) View.VISIBLE else View.GONE
        bt_stopwatch_lap.visibility = if (running) View.VISIBLE else View.GONE
        bt_stopwatch_resume.visibility = if (paused) View.VISIBLE else View.GONE
        bt_stopwatch_reset.visibility = if (paused) View.VISIBLE else View.GONE
    }

    private fun start() {
        // accumulated is kept, so resuming continues from the paused total.
        runStart = SystemClock.elapsedRealtime()
        tickHandler.post(tick)
        showButtons(true)
    }

    private fun pause() {
        // The current run is added to accumulated before runStart is cleared; otherwise totalTime
        // would lose that run.
        accumulated = totalTime()
        runStart = 0L
        tickHandler.removeCallbacks(tick)
        showTime()
        showButtons(false)
    }

    private fun reset() {
        accumulated = 0L
        runStart = 0L
        lapAdapter.setNewInstance(mutableListOf())
        showTime()
        showButtons(false)
    }

    private fun lap() {
        val total = totalTime()
        // The newest lap is at index 0, so its total is the previous lap's end. Example: totals
        // 3000, then 7500, give a lap of 4500. The id numbers laps from 1.
        val last = lapAdapter.data.firstOrNull()?.totalTime ?: 0L
        lapAdapter.addData(0, Lap(id = lapAdapter.data.size + 1, lapTime = total - last, totalTime = total))
        rcv_lap.scrollToPosition(0)
    }

    override fun setJkLayoutId(): Int = R.layout.activity_stopwatch

    override fun initJkView(savedInstanceState: Bundle?) {
        TTStatusBarUtil.setPaddingSmart(this, rl_top)
        TTStatusBarUtil.darkMode(this, true)
        iv_back.setOnClickListener { finish() }
        rcv_lap.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rcv_lap.adapter = lapAdapter
        bt_stopwatch_start.setOnClickListener { start() }
        bt_stopwatch_resume.setOnClickListener { start() }
        bt_stopwatch_pause.setOnClickListener { pause() }
        bt_stopwatch_lap.setOnClickListener { lap() }
        bt_stopwatch_reset.setOnClickListener { reset() }
    }

    override fun initJkData() {
        // Opens on zero time with only the start button and an empty lap list.
        reset()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this, the self-posting tick would keep updating views after the screen is gone.
        tickHandler.removeCallbacks(tick)
    }

    companion object {
        private const val TICK_MILLIS = 10L
    }
}

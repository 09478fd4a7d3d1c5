package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.adapter.SZRcvGridTitleAdapter
import com.wx.alarm.ontime.bean.GridItem
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.TTStatusBarUtil

/**
 * 吉日查询: choose 宜 or 忌 and a matter; SZYJDetailActivity then lists the days for it.
 */
class SZYJSearchActivity : TTBaseActivity() {

    /** 1 searches the days' 宜 lists, 2 their 忌 lists (the "type" extra of SZYJDetailActivity). */
    private var type = 1

    override fun setJkLayoutId(): Int {
        return R.layout.activity_szyj_search
    }

    override fun initJkView(savedInstanceState: Bundle?) {
        TTStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        TTStatusBarUtil.darkMode(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_yi).setOnClickListener { selectType(1) }
        findViewById<TextView>(R.id.tv_ji).setOnClickListener { selectType(2) }
        selectType(1)
        val recyclerView = findViewById<RecyclerView>(R.id.rcv_yj)
        // The adapter gives title rows the whole width of this grid.
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        val adapter = SZRcvGridTitleAdapter(this, gridItems())
        adapter.setOnClickLisenter { text ->
            startActivity(
                Intent(this, SZYJDetailActivity::class.java)
                    .putExtra("type", type)
                    .putExtra("content", text)
            )
        }
        recyclerView.adapter = adapter
    }

    override fun initJkData() {}

    private fun selectType(type: Int) {
        this.type = type
        val yi = findViewById<TextView>(R.id.tv_yi)
        val ji = findViewById<TextView>(R.id.tv_ji)
        yi.setBackgroundResource(if (type == 1) R.drawable.shape_solar_left_true else R.drawable.shape_solar_left_false)
        yi.setTextColor(Color.parseColor(if (type == 1) "#FFFFFF" else "#FF5A81"))
        ji.setBackgroundResource(if (type == 1) R.drawable.shape_solar_right_false else R.drawable.shape_solar_right_true)
        ji.setTextColor(Color.parseColor(if (type == 1) "#FF5A81" else "#FFFFFF"))
    }

    private fun gridItems(): List<GridItem> {
        val items = ArrayList<GridItem>()
        for ((title, matters) in MATTERS) {
            items.add(GridItem().apply {
                text = title
                isTitle = true
                drawableId = R.drawable.szyj_title_icon
            })
            for (matter in matters) {
                items.add(GridItem().apply { text = matter })
            }
        }
        return items
    }

    companion object {
        /** Matters as the almanac's 宜/忌 lists name them, by group. */
        private val MATTERS = listOf(
            "婚姻" to listOf("嫁娶", "纳采", "订盟", "冠笄", "合帐", "安床", "会亲友", "进人口"),
            "出行" to listOf("出行", "移徙", "入宅", "赴任", "安门", "安香", "出火", "造船"),
            "商贸" to listOf("开市", "交易", "立券", "纳财", "开仓", "出货财", "置产", "挂匾"),
            "建造" to listOf("动土", "修造", "上梁", "竖柱", "破土", "起基", "盖屋", "拆卸"),
            "祭祀" to listOf("祭祀", "祈福", "求嗣", "开光", "斋醮", "安葬", "启钻", "入殓"),
            "生活" to listOf("理发", "沐浴", "裁衣", "求医", "治病", "栽种", "牧养", "纳畜")
        )
    }
}

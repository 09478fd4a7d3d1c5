package com.wx.alarm.ontime.ui.alarm.ring

import android.view.LayoutInflater
import android.widget.TextView
import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.ttapi.RetrofitClientTT
import kotlinx.coroutines.launch
import java.util.HashMap
import java.util.UUID

class CoolRingActivityTT {

    private fun getRmssList() {
        launch {
            try {
                val params = HashMap<String, Any>()
                params["a"] = "YOUR_APP_KEY"
                // tc is a fresh 32-character hex string for each request: the 36-character UUID
                // with its four hyphens removed.
                params["tc"] = UUID.randomUUID().toString().replace("-", "")
                val data = RetrofitClientTT(4).getService().getRmSearchList(params)

                // The layout is cleared before refilling, so repeated calls replace the tags
                // rather than append to them.
                findViewById<FlowLayout>(R.id.fl_jishenyiqu).removeAllViews()
                for (index in 0 until data.data!!.size) {
                    val inflate = LayoutInflater.from(this@CoolRingActivityTT).inflate(R.layout.flow_txt, null, false)
                    var tvValue = inflate.findViewById<TextView>(R.id.tv_ttt)
                    tvValue.text = data.data!![index]
                    findViewById<FlowLayout>(R.id.fl_jishenyiqu).addView(inflate)

                    // Each listener captures the whole response plus its own index, so a tap
                    // resolves to that entry.
                    tvValue.setOnClickListener(RmssItemClickListener(this@CoolRingActivityTT, data, index))
                }
            } catch (e: Exception) {
                e.toException()
            }
        }
    }

}

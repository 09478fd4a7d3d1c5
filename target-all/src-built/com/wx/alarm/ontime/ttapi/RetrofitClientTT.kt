package com.wx.alarm.ontime.ttapi

import okhttp3.OkHttpClient

/**
 * type selects the base URL through getHost; only NEW_URL or RING_URL are accepted.
 */
class RetrofitClientTT(type: Int) : TTBaseRetrofitClient() {
    /**
     * Built on first access, so an unsupported type throws then, not at construction.
     */
    val service: TTApiService by lazy {
        getService(TTApiService::class.java,type)
    }

    override fun handleBuilder(builder: OkHttpClient.Builder) {
        builder.籲蠶鱅矡(u7c72u8836u9c45u77e1.u7229u98b1.u8836u9c45u9f15.u8836u9c45u9f15.u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e.u8836u9c45u9f15.糴蠶竈颱癵籲鼕癵簾.蠶鱅鼕())
    }
}

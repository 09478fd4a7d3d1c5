/*
 * Stand-in: the OkHttp builder hook that RetrofitClientTT.handleBuilder calls under a hidden name.
 * It hands the builder back unchanged.
 */
package com.wx.alarm.ontime.ttapi

import okhttp3.OkHttpClient

@Suppress("UNUSED_PARAMETER", "FunctionName")
fun OkHttpClient.Builder.籲蠶鱅矡(hook: Any?): OkHttpClient.Builder = this

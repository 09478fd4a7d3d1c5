package com.wx.alarm.ontime.ttapi

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the common header parameters to every request.
 */
class TTHttpCommonInterceptor(private val headParams: Map<String, Any>?) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        headParams?.forEach { (name, value) -> builder.header(name, value.toString()) }
        return chain.proceed(builder.build())
    }
}

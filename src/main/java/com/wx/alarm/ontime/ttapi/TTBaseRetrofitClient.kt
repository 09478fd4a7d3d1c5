/*
 * Creates Retrofit services for the hosts that getHost returns, each with a fresh OkHttp client.
 * The client getter adds the interceptors in a fixed order: the common parameters first, then
 * basic logging, then body rewrapping. It then applies the timeouts and calls the subclass's
 * handleBuilder last, so the subclass's changes come after all the shared settings. The common
 * parameters are computed when the client is built, so reqtime is fixed for that client.
 */
package com.wx.alarm.ontime.ttapi

import android.annotation.SuppressLint
import com.wx.alarm.ontime.util.TTAppUtils
import com.wx.alarm.ontime.util.TTDeviceUtils
import com.wx.alarm.ontime.util.TTMmkvUtil
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale
import java.util.concurrent.TimeUnit

abstract class TTBaseRetrofitClient {
    // 读取响应体后重新包装，使后续仍能读取
    @SuppressLint("BinaryOperationInTimber")
    private val bodyRewrapInterceptor = object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val response = chain.proceed(request)
            val responseBody = response.body
            val mediaType: MediaType? = responseBody?.contentType()
            // string() reads the whole body into memory and consumes the original, so it is
            // replaced with a copy that has the same media type; a missing body stays null.
            val string = responseBody?.string()
            val builder = response.newBuilder()
            builder.body((if (string != null) string.toResponseBody(mediaType) else null))
            return builder.build()
        }
    }

    abstract fun handleBuilder(builder: OkHttpClient.Builder)

    /**
     * This is a getter and not a stored value, so every access builds a new client and each
     * getService call gets its own.
     */
    private val client: OkHttpClient
        get() {
            val builder = OkHttpClient.Builder()
            val commonInterceptor = TTHttpCommonInterceptor(getCommonHeadParams())
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)
            builder.addInterceptor(commonInterceptor)
            builder.addInterceptor(loggingInterceptor)
            builder.addInterceptor(bodyRewrapInterceptor)
            builder.connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            builder.readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            handleBuilder(builder)
            return builder.build()
        }

    open fun getCommonHeadParams(): Map<String, Any>? {
        val result: MutableMap<String, Any> = HashMap()
        result["brand"] = TTDeviceUtils.getManufacturer().lowercase(Locale.getDefault())
        result["reqtime"] = System.currentTimeMillis()
        result["reqAppSource"] = "zsnz"
        // Removes the dots and parses the rest as a number, so "1.2.3" becomes 123; a version name
        // containing other non-digits throws NumberFormatException.
        result["appver"] = TTAppUtils.getAppVersionName().replace(".","").toInt()
        result["reqimei"] = ""
        result["channel"] = TTMmkvUtil.getString("dst_chl") ?: ""

        return result
    }

    fun <S> getService(serviceClass: Class<S>, type: Int): S {
        val builder = Retrofit.Builder()
        builder.client(client)
        builder.addConverterFactory(GsonConverterFactory.create())
        // getHost throws for any type other than NEW_URL or RING_URL.
        builder.baseUrl(getHost(type))

        return builder.build().create(serviceClass)
    }

    companion object {
        /**
         * Given in seconds and used for both the connect timeout and the read timeout.
         */
        const val TIME_OUT = 5
    }
}

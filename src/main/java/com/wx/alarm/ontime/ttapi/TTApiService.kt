package com.wx.alarm.ontime.ttapi

import com.wx.alarm.ontime.bean.TTAgreementEntry
import com.wx.alarm.ontime.bean.TTColumnListBean
import com.wx.alarm.ontime.bean.TTColumnSutBean
import com.wx.alarm.ontime.bean.TTFeedbackBean
import com.wx.alarm.ontime.bean.TTPhoneAddressBean
import com.wx.alarm.ontime.bean.TTRmSearchBean
import com.wx.alarm.ontime.bean.TTUpdateBean
import com.wx.alarm.ontime.bean.TTUpdateRequest
import com.wx.alarm.ontime.bean.TTUseDayBean
import com.wx.alarm.ontime.bean.TTUseDayRequest
import com.wx.alarm.ontime.bean.TTVideoListBean
import com.wx.alarm.ontime.bean.TTVideoSubBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Relative paths resolve against the base URL from getHost, so each call works only on a client of
 * the matching type. Only calls returning TTApiResult get the code check, and only through
 * apiData. getColumnSub and getVideoSub request the same path but parse into different beans.
 * Wildcards are suppressed because Retrofit refuses a Map<String, ?> parameter, which Kotlin makes
 * of Map<String, Any>.
 */
@JvmSuppressWildcards
interface TTApiService {
    /**
     * 描述：获取协议
     */
    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getAgreementConfig(
    ): TTApiResult<List<TTAgreementEntry>>

    /**
     * 描述：获取信息列表
     */
    @GET("p/q_colres")
    suspend fun getColumnList(@QueryMap map: Map<String, Any>): TTColumnListBean

    /**
     * 描述：获取子栏目
     */
    @GET("p/q_col_sub")
    suspend fun getColumnSub(@QueryMap map: Map<String, Any>): TTColumnSutBean

    /**
     * 描述：反馈
     */
    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun getFeedResult(@Body param: TTFeedbackBean): TTApiResult<String>

    /**
     * 描述：获取归属地
     */
    @GET("phonearea.php")
    suspend fun getPhoneAddreess(@QueryMap map: Map<String, Any>): TTPhoneAddressBean

    /**
     * 描述：搜索热词
     */
    @GET("p/q_skw")
    suspend fun getRmSearchList(@QueryMap map: Map<String, Any>): TTRmSearchBean

    /**
     * 描述：搜索
     */
    @GET("p/search")
    suspend fun getSearchLbList(@QueryMap map: Map<String, Any>): TTColumnListBean

    /**
     * 描述：token,激活
     */
    @POST("ntyyap/agmbrv/user/getUserById.json")
    suspend fun getToken(@HeaderMap map: Map<String, Any>,@Body param: TTUseDayRequest): TTApiResult<TTUseDayBean>

    /**
     * 描述：更新
     */
    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun getUpdate(@Body body: TTUpdateRequest): TTApiResult<TTUpdateBean>

    /**
     * 描述：获取视频列表
     */
    @GET("p/q_colres_vr")
    suspend fun getVideoList(@QueryMap map: Map<String, Any>): TTVideoListBean

    /**
     * 描述：获取视频子栏目
     */
    @GET("p/q_col_sub")
    suspend fun getVideoSub(@QueryMap map: Map<String, Any>): TTVideoSubBean
}

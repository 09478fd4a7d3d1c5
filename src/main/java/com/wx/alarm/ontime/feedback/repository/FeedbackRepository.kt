package com.wx.alarm.ontime.feedback.repository

import com.wx.alarm.ontime.bean.TTFeedbackBean
import com.wx.alarm.ontime.bean.base.TTResultData
import com.wx.alarm.ontime.ttapi.NEW_URL
import com.wx.alarm.ontime.ttapi.RetrofitClientTT

/**
 * Sends feedback to the app backend. A refused or failed post comes back as an error, never as
 * an exception.
 */
class FeedbackRepository {

    suspend fun sendFeedback(beanTT: TTFeedbackBean): TTResultData<String> {
        return try {
            TTResultData.Success(RetrofitClientTT(NEW_URL).service.getFeedResult(beanTT).apiData() ?: "")
        } catch (e: Exception) {
            TTResultData.Error(e)
        }
    }
}

/*
 * Sends user feedback through the repository on the IO dispatcher inside a launchUI coroutine,
 * then publishes the returned string to feedbackResult for observers.
 */
package com.wx.alarm.ontime.vm

import androidx.lifecycle.MutableLiveData
import com.wx.alarm.ontime.bean.TTFeedbackBean
import com.wx.alarm.ontime.bean.base.TTResultData
import com.wx.alarm.ontime.feedback.repository.FeedbackRepository
import com.wx.alarm.ontime.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedbackViewModel(private val repository: FeedbackRepository) : BaseViewModel() {

    val feedbackResult = MutableLiveData<String>()

    fun getFeedback(beanTT: TTFeedbackBean) = launchUI {
        val data = withContext(Dispatchers.IO) {
            repository.sendFeedback(beanTT)
        }
        // Any result that is not Success is dropped, so observers receive nothing on failure.
        if (data is TTResultData.Success) {
            feedbackResult.value = data.data
        }
    }
}

/*
 * Collects feedback text and hands it to FeedbackViewModel, then closes the screen once
 * feedbackResult emits. The submit tap uses viewModel, which is lateinit and is set only in
 * initJkData, so that call must have happened before the user can tap.
 */
package com.wx.alarm.ontime.ui.mine

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.bean.TTFeedbackBean
import com.wx.alarm.ontime.feedback.repository.FeedbackRepository
import com.wx.alarm.ontime.ui.base.TTBaseActivity
import com.wx.alarm.ontime.util.TTStatusBarUtil
import com.wx.alarm.ontime.vm.FeedbackViewModel

/**
 * 意见反馈: the typed message goes to the app backend through FeedbackViewModel.
 */
class FeedbackActivityTT : TTBaseActivity() {

    private lateinit var viewModel: FeedbackViewModel

    override fun setJkLayoutId(): Int = R.layout.activity_feedback

    override fun initJkView(savedInstanceState: Bundle?) {
        TTStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        TTStatusBarUtil.darkMode(this, true)
        findViewById<TextView>(R.id.tv_title).text = "意见反馈"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_feedback_submit).setOnClickListener {
            // trim makes a message of only spaces count as empty.
            val content = findViewById<EditText>(R.id.et_feedback_content).text.toString().trim()
            // An empty message is not sent.
            if (content.isEmpty()) {
                Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            viewModel.getFeedback(TTFeedbackBean(content))
        }
    }

    override fun initJkData() {
        // A factory is needed because FeedbackViewModel takes a repository in its constructor. The
        // provider keeps the same view model instance for this activity across configuration
        // changes.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                FeedbackViewModel(FeedbackRepository()) as T
        }).get(FeedbackViewModel::class.java)
        // Only a post the backend accepted arrives here; the screen then closes.
        viewModel.feedbackResult.observe(this, Observer {
            // A null or empty result shows the default success text; any other text is shown
            // exactly as it arrived.
            Toast.makeText(this, if (it.isNullOrEmpty()) "反馈成功" else it, Toast.LENGTH_SHORT).show()
            finish()
        })
    }
}

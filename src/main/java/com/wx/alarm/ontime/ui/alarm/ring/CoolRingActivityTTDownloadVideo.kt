/*
 * Mirrors a ringtone download onto the ring activity's screen: a start shows the download panel,
 * each progress update rewrites the percentage label, and completion, pause, cancellation or error
 * hide the panel again. Completion and an already-downloaded file both hand control to the
 * activity's ring step. Every callback that touches views posts that work through runOnUiThread,
 * so the views change on the main thread whatever thread the downloader reports from.
 */
package com.wx.alarm.ontime.ui.alarm.ring

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.wx.alarm.ontime.R
import com.wx.alarm.ontime.util.TTLogUtils
import com.wx.alarm.ontime.util.isInternetAvailable

import com.ringtone.common.common.download.DownloadListener
import com.ringtone.common.common.download.DownloadTask

class CoolRingActivityTTDownloadVideo(private val activity: CoolRingActivityTT) :
    DownloadListener {
    /**
     * No panel is shown or hidden here; an existing file goes straight to ringing.
     */
    override fun onAlreadyDownload() {
        TTLogUtils.d("download onAlreadyDownload")
        activity.toRing()
    }

    override fun onCancel(downloadTask: DownloadTask?) {
        TTLogUtils.d("download onCancel")
        activity.runOnUiThread {
            val ll_download =
                activity.findViewById<LinearLayout>(R.id.ll_download)
            ll_download.visibility = View.GONE
        }
    }

    override fun onCompleted(downloadTask: DownloadTask?) {
        TTLogUtils.d("download onCompleted")
        activity.runOnUiThread {
            val ll_download =
                activity.findViewById<LinearLayout>(R.id.ll_download)
            ll_download.visibility = View.GONE
            activity.toRing()
        }

    }

    override fun onDownloading(downloadTask: DownloadTask?) {
        TTLogUtils.d("download onDownloading")
        activity.runOnUiThread {
            val tv_load_percent =
                activity.findViewById<TextView>(R.id.tv_load_percent)
            // If the task or its progress is null the label reads null%; toInt drops any fraction,
            // so 42.7 shows as 42%.
            tv_load_percent.text = "${downloadTask?.progress?.toInt().toString()}%"
        }
    }

    override fun onError(downloadTask: DownloadTask?, errorCode: Int) {
        TTLogUtils.d("download onError")
        activity.runOnUiThread {
            // The toast wording comes from a fresh connectivity check rather than from errorCode,
            // which is passed in but not read.
            if (!isInternetAvailable()) {
                Toast.makeText(
                    activity,
                    "网络连接异常！",
                    Toast.LENGTH_SHORT
                ).show();
            } else {
                Toast.makeText(
                    activity,
                    "音频下载失败！",
                    Toast.LENGTH_SHORT
                ).show();
            }


            val ll_download =
                activity.findViewById<LinearLayout>(R.id.ll_download)
            ll_download.visibility = View.GONE
        }
    }

    override fun onPause(downloadTask: DownloadTask?) {
        TTLogUtils.d("download onPause")
        activity.runOnUiThread {
            val ll_download =
                activity.findViewById<LinearLayout>(R.id.ll_download)
            ll_download.visibility = View.GONE
        }
    }

    /**
     * Preparation only logs; the panel appears later, in onStart.
     */
    override fun onPrepare(downloadTask: DownloadTask?) {
        TTLogUtils.d("download onPrepare")
    }

    override fun onStart(downloadTask: DownloadTask?) {
        TTLogUtils.d("download onStart")
        activity.runOnUiThread {
            val ll_download =
                activity.findViewById<LinearLayout>(R.id.ll_download)
            ll_download.visibility = View.VISIBLE
        }

    }

}

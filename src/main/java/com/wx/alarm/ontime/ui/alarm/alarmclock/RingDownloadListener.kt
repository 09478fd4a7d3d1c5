/*
 * Passes download task events to AddAlarmActivityTT. The ll_download progress area is shown while
 * a ring downloads and hidden when the task pauses, is cancelled, fails or completes. Most
 * callbacks post their view work through TTThreadUtils.runOnUiThread first. Both a finished
 * download and one that already exists end in activity.toRing().
 */
package com.wx.alarm.ontime.ui.alarm.alarmclock

import android.view.View
import android.widget.Toast
import com.wx.alarm.ontime.util.TTLogUtils
import com.wx.alarm.ontime.util.TTThreadUtils
import com.wx.alarm.ontime.util.isInternetAvailable
import com.ringtone.common.common.download.DownloadListener
import com.ringtone.common.common.download.DownloadTask

class RingDownloadListener(private val activity: AddAlarmActivityTT) :
    DownloadListener {

    override fun onPrepare(task: DownloadTask?) {
        TTLogUtils.d("download onPrepare")
    }

    override fun onStart(task: DownloadTask?) {
        TTThreadUtils.runOnUiThread {
            TTLogUtils.d("download onStart")
            activity.ll_download?.setVisibility(View.VISIBLE);
        }
    }

    override fun onPause(task: DownloadTask?) {
        TTThreadUtils.runOnUiThread {
            TTLogUtils.d("download onPause")
            activity.ll_download?.setVisibility(View.GONE);
        }
    }

    override fun onCancel(task: DownloadTask?) {
        TTThreadUtils.runOnUiThread {
            TTLogUtils.d("download onCancel")
            activity.ll_download?.setVisibility(View.GONE);
        }
    }

    override fun onDownloading(task: DownloadTask?) {
        TTThreadUtils.runOnUiThread {
            TTLogUtils.d("download onDownloading")
            // The text is the progress cut to an integer with a percent sign; a null task or
            // progress gives "null%".
            activity.tv_load_percent?.setText(
                "${task?.progress?.toInt()}%"
            )
        }
    }

    override fun onError(task: DownloadTask?, errorCode: Int) {

        TTThreadUtils.runOnUiThread {
            TTLogUtils.d("download onError ${errorCode}")
            // The network toast appears only when no connection is found; other errors just hide
            // the progress area.
            if (!isInternetAvailable()) {
                Toast.makeText(activity, "网络连接异常！", Toast.LENGTH_LONG).show()
            }
            activity.ll_download?.setVisibility(View.GONE);
        }
    }

    override fun onCompleted(task: DownloadTask?) {
        TTThreadUtils.runOnUiThread {
            TTLogUtils.d("download onCompleted")
            activity.ll_download?.setVisibility(View.GONE);
            activity.toRing();
        }
    }

    override fun onAlreadyDownload() {
        TTLogUtils.d("download onAlreadyDownload")
        // Unlike the other callbacks, this one calls toRing on the calling thread without
        // switching to the UI thread.
        activity.toRing()
    }
}

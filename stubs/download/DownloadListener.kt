/*
 * Stand-in for the ring downloader's listener (com.ringtone.common.common.download; no served
 * library has it). DownloadHelper calls onAlreadyDownload on the caller's thread and
 * the others on a worker thread.
 */
package com.ringtone.common.common.download

interface DownloadListener {
    /** The file was downloaded before; nothing is fetched. */
    fun onAlreadyDownload()

    fun onPrepare(task: DownloadTask?)

    /** The server answered and the file starts to arrive. */
    fun onStart(task: DownloadTask?)

    /** More of the file arrived; task.progress is the percentage so far. */
    fun onDownloading(task: DownloadTask?)

    fun onPause(task: DownloadTask?)

    fun onCancel(task: DownloadTask?)

    /** errorCode is the HTTP status of a refused request, or DownloadHelper.ERROR_IO. */
    fun onError(task: DownloadTask?, errorCode: Int)

    /** The whole file is at task.savePath. */
    fun onCompleted(task: DownloadTask?)
}

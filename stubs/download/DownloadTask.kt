/*
 * Stand-in for the ring downloader's task (com.ringtone.common.common.download; no served library
 * has it): one download and its progress.
 */
package com.ringtone.common.common.download

class DownloadTask(val url: String, val savePath: String) {
    /** Percentage of the file received, 0 to 100 (0 while the size is unknown). */
    @Volatile
    var progress: Float = 0f
        internal set
}

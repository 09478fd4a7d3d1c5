/*
 * Stand-in for the ring downloader com.ringtone.common.common.download.DownloadHelper (no served
 * library has it). It downloads a URL with OkHttp into the app's ringtone folder, under a name made
 * from the URL, and reports to the listener. A file that is already there is not fetched again.
 */
package com.ringtone.common.common.download

import android.os.Environment
import com.wx.alarm.ontime.ttapp.TTMyApplication
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.security.MessageDigest

object DownloadHelper {
    /** The error code of a download that failed without an HTTP status (no network, disk). */
    const val ERROR_IO = -1

    private val client by lazy { OkHttpClient() }

    /** Where download(url) puts (or put) the file of url. */
    fun getRingSavePath(url: String?): String {
        val context = TTMyApplication.CONTEXT
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_RINGTONES)
            ?: File(context.filesDir, Environment.DIRECTORY_RINGTONES)
        val digest = MessageDigest.getInstance("MD5").digest((url ?: "").toByteArray())
        val name = digest.joinToString("") { "%02x".format(it) }
        val extension = url?.substringBefore('?')?.substringAfterLast('/')?.substringAfterLast('.', "")
        return File(dir, if (extension.isNullOrEmpty()) name else "$name.$extension").absolutePath
    }

    fun download(url: String?, listener: DownloadListener?) {
        val file = File(getRingSavePath(url))
        if (file.exists()) {
            listener?.onAlreadyDownload()
            return
        }
        val task = DownloadTask(url ?: "", file.absolutePath)
        listener?.onPrepare(task)
        val request = try {
            Request.Builder().url(url ?: "").build()
        } catch (e: IllegalArgumentException) {
            listener?.onError(task, ERROR_IO)
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener?.onError(task, ERROR_IO)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (!response.isSuccessful) {
                        listener?.onError(task, response.code)
                        return
                    }
                    listener?.onStart(task)
                    val body = response.body!!
                    val total = body.contentLength()
                    // The file gets its name only once complete, so a broken download is fetched again.
                    val part = File(file.path + ".part")
                    try {
                        file.parentFile?.mkdirs()
                        body.byteStream().use { input ->
                            part.outputStream().use { output ->
                                val buffer = ByteArray(8192)
                                var received = 0L
                                var shown = -1
                                while (true) {
                                    val read = input.read(buffer)
                                    if (read < 0) break
                                    output.write(buffer, 0, read)
                                    received += read
                                    if (total > 0) task.progress = received * 100f / total
                                    // Told once per whole percent (each chunk when the size is unknown).
                                    if (total <= 0 || task.progress.toInt() != shown) {
                                        shown = task.progress.toInt()
                                        listener?.onDownloading(task)
                                    }
                                }
                            }
                        }
                        if (!part.renameTo(file)) throw IOException("can't rename $part")
                    } catch (e: IOException) {
                        part.delete()
                        listener?.onError(task, ERROR_IO)
                        return
                    }
                    task.progress = 100f
                    listener?.onCompleted(task)
                }
            }
        })
    }
}

/*
 * Makes a local audio file the default alarm sound. setDefaultRing looks up the file's MediaStore
 * row by path and, if one is found, uses that row's content URI. Otherwise it inserts a new row
 * marked as an alarm and, on Android 10 and later, copies the file's bytes into it. Either URI is
 * then written through RingtoneManager and to Settings.System.ALARM_ALERT. Any exception becomes a
 * toast, and the cursor is closed in finally.
 */
package com.wx.alarm.ontime.ui.alarm.ring

import android.app.Activity
import android.content.ContentValues
import android.database.Cursor
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.webkit.MimeTypeMap
import android.widget.Toast
import com.wx.alarm.ontime.util.TTLogUtils
import lib.util.common.io.file.FilePathUtils
import java.io.File

object RingSetUtil {

    /**
     * Sets the file at filePath as the default alarm sound, reusing its MediaStore row if one
     * exists or inserting a new one. listener is called only on success; a failure shows a toast.
     */
    fun setDefaultRing(
        context: Activity?,
        filePath: String?,
        title: String?,
        artist: String?,
        listener: Listener?
    ) {
        var cursor: Cursor? = null
        try {
            // The normalised path picks the audio content URI and is matched exactly against the
            // DATA column.
            val path = FilePathUtils.toFilePath(filePath)
            val contentUri = MediaStore.Audio.Media.getContentUriForPath(path)
            // A null context throws here, and the catch then shows no toast because context is
            // null.
            cursor = context!!.contentResolver.query(
                contentUri!!,
                arrayOf(MediaStore.MediaColumns._ID),
                MediaStore.MediaColumns.DATA + "=? ",
                arrayOf(path),
                null
            )
            // Only the first matching row is used, and an empty result falls through to the insert
            // branch.
            if (cursor != null && cursor.moveToFirst()) {
                val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                // The row URI is the collection URI plus the id as a path segment, so id 42 gives
                // the collection URI followed by /42.
                val uri = Uri.withAppendedPath(contentUri, "" + id)
                TTLogUtils.e("ring uri 111$uri")
                if (uri == null) {
                    Toast.makeText(context, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                } else {
                    // Both the ringtone default and the system alarm setting get the same URI, and
                    // only then is the listener called.
                    RingtoneManager.setActualDefaultRingtoneUri(
                        context, RingtoneManager.TYPE_ALARM, uri
                    )
                    Settings.System.putString(
                        context.contentResolver, Settings.System.ALARM_ALERT,
                        uri.toString()
                    )
                    listener?.onSuccess()
                }
            } else {
                val values = ContentValues()
                // From Android 10 on MediaStore takes no file path: the row gets a name and a
                // folder, and the file is copied into it below.
                val copy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                if (copy) {
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, File(path).name)
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_ALARMS)
                } else {
                    values.put(MediaStore.MediaColumns.DATA, path)
                }
                values.put(MediaStore.MediaColumns.TITLE, title)
                // The file's own type: MediaStore refuses a wildcard like audio/*.
                values.put(
                    MediaStore.MediaColumns.MIME_TYPE,
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path))
                )
                values.put(MediaStore.Audio.Media.ARTIST, artist)
                values.put(MediaStore.Audio.Media.IS_ALARM, true)
                if (context.contentResolver == null) {
                    Toast.makeText(context, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                    return
                }
                // When insert returns null, nothing is copied and the failure toast below is
                // shown.
                val uri = context.contentResolver.insert(contentUri, values)
                TTLogUtils.e("ring uri 222$uri")
                if (uri != null && copy) {
                    // The row and file streams are closed by use, even if the copy throws. If
                    // openOutputStream returns null, no bytes are copied, but the row is still set
                    // as the alarm.
                    context.contentResolver.openOutputStream(uri)?.use { out ->
                        File(path).inputStream().use { it.copyTo(out) }
                    }
                }

                if (uri == null) {
                    Toast.makeText(context, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(
                        context, RingtoneManager.TYPE_ALARM, uri
                    )
                    Settings.System.putString(
                        context.contentResolver, Settings.System.ALARM_ALERT,
                        uri.toString()
                    )
                    listener?.onSuccess()
                }
            }
        } catch (e: java.lang.Exception) {
            if (context != null) Toast.makeText(context, "设置铃声失败！", Toast.LENGTH_SHORT).show()
        } finally {
            // The cursor is closed in finally, whichever branch ran or threw.
            if (cursor != null) cursor.close()
        }
    }

    /**
     * This callback is called only after the URI has been written, never on failure.
     */
    interface Listener {
        fun onSuccess()
    }
}

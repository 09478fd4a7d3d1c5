/*
 * Stand-in for the file-path helper that RingSetUtil calls (lib.util.common.io.file.FilePathUtils;
 * no served library has it): it turns a path or a file:// URI into a plain file path.
 */
package lib.util.common.io.file

import java.io.File
import java.net.URI

object FilePathUtils {
    fun toFilePath(path: String?): String {
        if (path.isNullOrEmpty()) return ""
        return if (path.startsWith("file:")) File(URI(path)).absolutePath else path
    }
}

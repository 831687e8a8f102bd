package io.gallero.sdk.util

import android.content.Context
import io.gallero.sdk.exceptions.files.FileAccessException
import io.gallero.sdk.util.log.LoggerProvider
import java.io.File
import java.io.InputStream

/**
 * Directory helpers of the SDK's storage (documents, pages, blobs, barcode images).
 */
object FileUtils {

    /** Creates the directory [path] if needed; false for an empty path or when it can't be made. */
    @JvmStatic
    fun ensureDirExists(path: String): Boolean {
        if (path.isEmpty()) return false
        val dir = File(path)
        return dir.mkdirs() || dir.isDirectory
    }

    /**
     * The directory [dirName] under [parentPath], created if needed. When it can't be created the
     * error is logged and a [FileAccessException] thrown.
     */
    @JvmStatic
    @Throws(FileAccessException::class)
    fun getFilesDirOrShowError(parentPath: String?, dirName: String): File =
        ensuredDir(File(parentPath ?: "", dirName))

    /** The directory [dirName] under the app's files directory, created if needed (errors as above). */
    @JvmStatic
    @Throws(FileAccessException::class)
    fun getAppFilesDirOrShowError(context: Context, dirName: String): File =
        ensuredDir(File(context.filesDir, dirName))

    private fun ensuredDir(dir: File): File {
        // mkdirs() is false when another thread made the directory first, so look again after it.
        if (!dir.mkdirs() && !dir.isDirectory) {
            val message = "Could not create directory ${dir.path}"
            LoggerProvider.getLogger().e("GalleroSDK", message)
            throw FileAccessException(message)
        }
        return dir
    }
}

/**
 * Copies the rest of this stream into [destination] (replacing it) and closes the stream, also
 * when copying fails.
 */
fun InputStream.copyToFileAndClose(destination: File) {
    use { input ->
        destination.outputStream().use { output -> input.copyTo(output) }
    }
}

/** This file's path without its extension, e.g. `/a/scan` for `/a/scan.pdf`. */
fun File.pathWithoutExtension(): String = File(parentFile, nameWithoutExtension).path

/** Free bytes on the storage holding [path] (0 when the path does not exist). */
fun getStorageFreeSpaceBytes(path: String): Long = File(path).usableSpace

/** Total bytes of the storage holding [path] (0 when the path does not exist). */
fun getStorageTotalSpaceBytes(path: String): Long = File(path).totalSpace

package io.gallero.sdk.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import java.io.File

/**
 * Turns the image URIs an app passes in into file paths the SDK reads through its [FileIOProcessor].
 */
object FileChooserUtils {

    /**
     * The file path of [uri]: its path for a file URI (or one without a scheme) whose file exists;
     * for a `content://` URI its content is copied into the app's cache through [fileIOProcessor],
     * so it reads back through the same processor. Null when neither works.
     */
    @JvmStatic
    fun getPath(context: Context, uri: Uri, fileIOProcessor: FileIOProcessor): String? {
        return when (uri.scheme) {
            null, ContentResolver.SCHEME_FILE -> uri.path?.takeIf { File(it).exists() }
            ContentResolver.SCHEME_CONTENT -> try {
                context.contentResolver.openInputStream(uri)?.use { input ->
                    val file = File.createTempFile("gallero_import_", null, context.cacheDir)
                    fileIOProcessor.openFileOutputStream(file).use { input.copyTo(it) }
                    file.path
                }
            } catch (e: Exception) {
                null
            }
            else -> null
        }
    }
}

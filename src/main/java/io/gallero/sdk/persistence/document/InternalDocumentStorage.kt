package io.gallero.sdk.persistence.document

import android.app.Application
import io.gallero.sdk.util.FileUtils
import java.io.File

/**
 * Document storage that stores all document files as a sub-directory of the app's files directory.
 * This will always put the files at the `{filesDirectory}/gallero-sdk/documents/` directory.
 */
internal class InternalDocumentStorage(private val application: Application) : DocumentStorageBase() {

    override fun getDocumentsDirectory(): File {
        synchronized(GLOBAL_DOCUMENT_STORAGE_LOCK) {
            // Always builds the path from the app's files directory and never uses a custom SDK
            // path. It takes the shared lock like every other storage.
            return FileUtils.getFilesDirOrShowError(FileUtils.getAppFilesDirOrShowError(application, "gallero-sdk").path, "documents")
        }
    }
}

/*
 * Places the documents directory at `documents` under the custom SDK files path, always while
 * holding the lock shared by all document storages.
 */
package io.gallero.sdk.persistence.document

import android.app.Application
import io.gallero.sdk.exceptions.files.FileAccessException
import io.gallero.sdk.util.FileUtils
import java.io.File

internal class CustomDocumentStorage(application: Application, private val sdkFilesDirPath: String?) :
        DocumentStorageBase() {

    override fun getDocumentsDirectory(): File {
        synchronized(GLOBAL_DOCUMENT_STORAGE_LOCK) {
            // A null path is checked as an empty string, and a failure throws instead of falling
            // back to another directory.
            if (!FileUtils.ensureDirExists(sdkFilesDirPath ?: "")) throw FileAccessException("Custom SDK files path cannot be empty.")

            return FileUtils.getFilesDirOrShowError(sdkFilesDirPath, "documents")
        }
    }
}

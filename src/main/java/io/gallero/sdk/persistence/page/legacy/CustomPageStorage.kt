/*
 * Supplies the legacy page storage with a pages directory under a caller-given SDK files path
 * instead of the app's private storage, throwing FileAccessException when that path fails the
 * check.
 */
package io.gallero.sdk.persistence.page.legacy

import android.app.Application
import io.gallero.sdk.exceptions.files.FileAccessException
import io.gallero.sdk.persistence.page.PageStorageSettings
import io.gallero.sdk.util.FileUtils
import java.io.File

/**
 * Implementation of page storage working with custom files path
 */
@Deprecated("Use new Document API instead.")
class CustomPageStorage(application: Application, pageStorageSettings: PageStorageSettings, sdkFilesDirPath: String?)
    : PageStorageBase(pageStorageSettings) {

    private val sdkFilesDirPath: String? = sdkFilesDirPath

    @Throws(FileAccessException::class)
    override fun getPagesDirectory(): File {
        // A null path is checked as an empty string, and the snapping_pages folder is resolved
        // only when FileUtils.ensureDirExists returns true.
        if (FileUtils.ensureDirExists(sdkFilesDirPath ?: "")) {
            return FileUtils.getFilesDirOrShowError(sdkFilesDirPath, "snapping_pages")
        } else {
            throw FileAccessException("Custom SDK files path cannot be empty.")
        }
    }
}

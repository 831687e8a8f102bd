package io.gallero.sdk.persistence.page.legacy

import android.app.Application
import io.gallero.sdk.persistence.page.PageStorageSettings
import io.gallero.sdk.util.FileUtils
import java.io.File

/**
 * Implementation of page storage working with application's private data directory.
 */
@Deprecated("Use new Document API instead.")
class InternalPageStorage(private val application: Application, pageStorageSettings: PageStorageSettings) : PageStorageBase(pageStorageSettings) {
    override fun getPagesDirectory(): File {
        // Pages live in a snapping_pages folder nested under gallero-sdk in the app's private
        // files directory.
        val defaultFilesDir = FileUtils.getAppFilesDirOrShowError(application, "gallero-sdk")
        return FileUtils.getFilesDirOrShowError(defaultFilesDir.path, "snapping_pages")
    }
}

package io.gallero.sdk.persistence.page.legacy.draft

import android.app.Application
import io.gallero.sdk.persistence.page.PageStorageSettings
import io.gallero.sdk.util.FileUtils
import java.io.File
import java.io.IOException

@Deprecated("Use new Document API instead.")
class CustomDraftPageStorage constructor(
        application: Application,
        pageStorageSettings: PageStorageSettings,
        private val sdkFilesDirPath: String?
) : DraftPageStorage(application, pageStorageSettings) {

    /**
     * Computed on each call, so the directory check runs every time and an IOException reaches the caller
     * whenever ensureDirExists returns false.
     */
    override fun getPagesDirectory(): File =
                if (FileUtils.ensureDirExists(sdkFilesDirPath ?: "")) {
                    FileUtils.getFilesDirOrShowError(sdkFilesDirPath, this.draftSdkPagesFolderName)
                } else {
                    throw IOException("Custom SDK files path cannot be empty.")
                }
}

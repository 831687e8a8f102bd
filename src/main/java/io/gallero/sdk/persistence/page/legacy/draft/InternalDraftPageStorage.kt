/*
 * Gives the draft page storage its root directory, inside the app's files area, without caching
 * it.
 */
package io.gallero.sdk.persistence.page.legacy.draft

import android.app.Application
import io.gallero.sdk.persistence.page.PageStorageSettings
import io.gallero.sdk.util.FileUtils
import java.io.File

/**
 * Draft page storage in the app's private files directory, beside the legacy pages:
 * `{filesDirectory}/gallero-sdk/draft_snapping_pages`.
 */
@Deprecated("Use new Document API instead.")
class InternalDraftPageStorage(application: Application, pageStorageSettings: PageStorageSettings) :
    DraftPageStorage(application, pageStorageSettings) {

    override fun getPagesDirectory(): File {
        // The SDK's own folder is resolved first; the draft folder name, from the base class, is
        // then resolved inside it.
        val defaultFilesDir = FileUtils.getAppFilesDirOrShowError(application, "gallero-sdk")
        return FileUtils.getFilesDirOrShowError(defaultFilesDir.path, draftSdkPagesFolderName)
    }
}

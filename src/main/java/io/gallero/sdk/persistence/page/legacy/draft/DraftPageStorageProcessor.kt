/*
 * Moves a page's folder out of draft storage and into the main legacy storage. It reuses
 * PageStorageProcessor, with the draft storage acting as its pageStorage, and the move is a single
 * directory rename whose failures are only logged.
 */
package io.gallero.sdk.persistence.page.legacy.draft

import io.gallero.common.Result
import io.gallero.sdk.documentscanner.DocumentScanner
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import io.gallero.sdk.persistence.page.PageStorageSettings
import io.gallero.sdk.persistence.page.legacy.LegacyPageStorage
import io.gallero.sdk.persistence.page.legacy.Page
import io.gallero.sdk.persistence.page.legacy.PageStorageProcessor
import java.io.IOException

@Deprecated("Use new Document API instead.")
class DraftPageStorageProcessor(documentScannerWrapper: Result<out DocumentScanner>,
                                draftPageStorage: DraftPageStorage,
                                private val mainPageStorage: LegacyPageStorage,
                                pageStorageSettings: PageStorageSettings,
                                imageFileIOProcessor: ImageFileIOProcessor)
    : PageStorageProcessor(documentScannerWrapper, draftPageStorage, pageStorageSettings, imageFileIOProcessor) {

    /**
     * Does nothing, and reports nothing, when the draft folder is missing or is not a directory.
     */
    fun finalizeDraftPage(page: Page) {
        try {
            val draftPageDir = pageStorage.getPageDir(page.pageId)
            val mainPageDir = mainPageStorage.getPageDir(page.pageId)
            // renameTo signals failure by returning false, so that case is turned into an
            // IOException to share the logging path below.
            if (draftPageDir.exists() && draftPageDir.isDirectory && !draftPageDir.renameTo(mainPageDir)) {
                throw IOException("Couldn't move draft pages")
            }
        } catch (e: IOException) {
            // Callers get no signal that the move failed, because the exception is only logged.
            logger.logException(e)
        }
    }
}

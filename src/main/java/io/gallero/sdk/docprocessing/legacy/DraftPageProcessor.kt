package io.gallero.sdk.docprocessing.legacy

import io.gallero.common.Result
import io.gallero.sdk.documentscanner.DocumentScanner
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageFileStorage

/**
 * The page processor working on draft pages: the same crop, rotate, filter and detect steps, on
 * the pages of the draft page storage.
 */
@Deprecated("Use new Document API instead.")
class DraftPageProcessor(
    fileIOProcessor: FileIOProcessor,
    pageFileStorage: DraftPageFileStorage,
    pageDetector: Result<DocumentScanner>,
) : PageProcessor(fileIOProcessor, pageFileStorage, pageDetector)

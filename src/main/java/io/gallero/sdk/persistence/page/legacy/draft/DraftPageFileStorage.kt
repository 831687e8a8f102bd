package io.gallero.sdk.persistence.page.legacy.draft

import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.legacy.PageFileStorage

/**
 * The legacy page file storage working on the draft pages: pages snapped but not yet kept, which
 * the draft processor later moves into the main page storage.
 */
@Deprecated("Use new Document API instead.")
class DraftPageFileStorage(
    draftPageStorageProcessor: DraftPageStorageProcessor,
    draftPageStorage: DraftPageStorage,
    fileIOProcessor: FileIOProcessor,
) : PageFileStorage(draftPageStorageProcessor, draftPageStorage, fileIOProcessor)

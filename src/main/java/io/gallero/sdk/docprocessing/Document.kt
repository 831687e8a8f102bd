package io.gallero.sdk.docprocessing

import android.graphics.Bitmap
import android.net.Uri
import androidx.core.net.toFile
import androidx.core.net.toUri
import io.gallero.common.Result
import io.gallero.common.ReturnBlockScope
import io.gallero.page.DocumentData
import io.gallero.page.PageData
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.persistence.document.DocumentStorage
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileStorage
import io.gallero.sdk.persistence.page.PageFileType
import io.gallero.sdk.persistence.page.PageStorageProcessor
import io.gallero.sdk.ui.result.ResultWrapper
import kotlin.io.FileAlreadyExistsException
import kotlin.io.NoSuchFileException
import kotlin.io.OnErrorAction
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * The Document is a class that represents a user document (identified by the unique document ID)
 * that holds its [Page]s and the URIs of its PDF and TIFF files.
 */
public class Document private constructor(
    private val documentStorage: DocumentStorage,
    private val pageFileStorage: PageFileStorage,
    private val fileIOProcessor: FileIOProcessor,
    private val documentRepository: DocumentRepository,
    documentId: String,
    documentImageSizeLimit: Int,
) {
    /**
     * Constructs a new empty document.
     */
    public constructor(
        documentStorage: DocumentStorage,
        pageFileStorage: PageFileStorage,
        fileIOProcessor: FileIOProcessor,
        documentRepository: DocumentRepository,
    ) : this(
        documentStorage,
        pageFileStorage,
        fileIOProcessor,
        documentRepository,
        UUID.randomUUID().toString(),
        DEFAULT_DOCUMENT_IMAGE_SIZE_LIMIT,
    )

    /**
     * Constructs a new empty document with the specified documentImageSizeLimit.
     * @param documentImageSizeLimit The maximum size of the document image in pixels.
     */
    public constructor(
        documentStorage: DocumentStorage,
        pageFileStorage: PageFileStorage,
        fileIOProcessor: FileIOProcessor,
        documentImageSizeLimit: Int,
        documentRepository: DocumentRepository,
    ) : this(
        documentStorage,
        pageFileStorage,
        fileIOProcessor,
        documentRepository,
        UUID.randomUUID().toString(),
        documentImageSizeLimit,
    )

    /**
     * Constructs a new document with the specified documentId.
     * If the document with the documentId exists, it will be loaded.
     * If the document with the documentId does not exist, it will be created if createIfNotExist is true.
     * The document will have the size limit for the images on all pages.
     *
     * @param documentId: The ID of the document.
     * @param createIfNotExist: If true, the document will be created if it does not exist.
     * @param documentImageSizeLimit: The maximum size of the document image in pixels.
     */
    internal constructor(
        documentStorage: DocumentStorage,
        pageFileStorage: PageFileStorage,
        fileIOProcessor: FileIOProcessor,
        documentRepository: DocumentRepository,
        documentId: String,
        createIfNotExist: Boolean = false,
        documentImageSizeLimit: Int,
    ) : this(
        documentStorage,
        pageFileStorage,
        fileIOProcessor,
        documentRepository,
        documentId,
        documentImageSizeLimit,
    ) {
        // Property initializers run before this body, so documentData already holds documentId and
        // load() reads that id's JSON file. A missing file with createIfNotExist false makes
        // getOrThrow throw out of the constructor.
        loadSync(createIfNotExist).getOrThrow()
    }

    /**
     * A mutable state flow that emits a list of [Page] objects representing the pages in the document.
     * The state flow will emit the current list of pages whenever a new page is added or removed from the document.
     */
    private val _pagesFlow: MutableStateFlow<List<Page>> = MutableStateFlow(emptyList())

    /**
     * A state flow that emits a list of [Page] objects representing the pages in the document.
     * The state flow will emit the current list of pages whenever a new page is added or removed from the document.
     */
    public val pagesFlow: StateFlow<List<Page>> = _pagesFlow

    private var documentData: DocumentData = createEmptyDocumentData(documentId, documentImageSizeLimit)

    companion object {
        // Guards reading and writing of all documents
        @JvmStatic
        internal val mutex = Mutex()

        // Zero means no limit. buildPageConfiguration turns it into a default Size.
        public val DEFAULT_DOCUMENT_IMAGE_SIZE_LIMIT: Int = 0
    }

    private fun createEmptyDocumentData(
        documentId: String,
        documentImageSizeLimit: Int,
    ): DocumentData =
        DocumentData(
            uuid = documentId,
            creationTimestamp = System.currentTimeMillis(),
            pages = emptyList(),
            documentImageSizeLimit = documentImageSizeLimit,
            pdfURI = documentStorage.getDocumentPdfFile(documentId).toUri().path ?: "",
            tiffURI = documentStorage.getDocumentTiffFile(documentId).toUri().path ?: "",
        )

    /**
     * The unique identifier for the document.
     *
     * Use it to find the document by the uuid.
     * Setting it moves the document's files to the new uuid, replacing a document directory that already uses it.
     */
    public var uuid: String
        get() = documentData.uuid
        /**
         * @param newValue The new document ID to set.
         */
        set(newValue) {
            // overwrite defaults to true, so an existing directory with the new id is replaced.
            changeDocumentId(newValue).getOrThrow()
        }

    /**
     * The document's creation timestamp.
     */
    public var creationTimeStamp: Long
        get() = documentData.creationTimestamp
        set(newValue) =
            processAndSave {
                documentData.creationTimestamp = newValue
            }

    /**
     * The maximum size of the document image in pixels.
     * The original image size will not be changed, only the max size limit set.
     *
     * Use [DEFAULT_DOCUMENT_IMAGE_SIZE_LIMIT] to remove the limit.
     *
     * Do not use this method to set the original image size.
     */
    public var documentImageSizeLimit: Int
        get() = documentData.documentImageSizeLimit
        set(newValue) {
            // The limit is saved first so the pages applied afterwards see the new value.
            processAndSave {
                documentData.documentImageSizeLimit = newValue
            }
            // Pages are applied again after processAndSave returns, so the mutex is no longer held
            // here.
            pages.forEach { page ->
                page.apply()
            }
        }

    /**
     * The number of pages in the document.
     */
    public val pageCount: Int get() = pages.size

    /**
     * A list of the pages in the document. Pages are considered immutable. Use the resp. methods to change, apply or delete pages.
     */
    public val pages: List<Page> get() = _pagesFlow.value

    /**
     * The URI of the PDF file in the document.
     */
    public val pdfUri: Uri get() = Uri.fromFile(documentStorage.getDocumentPdfFile(uuid))

    /**
     * The URI of the TIFF file in the document.
     */
    public val tiffUri: Uri get() = Uri.fromFile(documentStorage.getDocumentTiffFile(uuid))

    /**
     * Every page shares this instance's current documentData and saves back through this document.
     */
    private fun createPage(pageData: PageData): Page =
        Page(
            processAndSave = ProcessAndSaveReference(this),
            documentData = documentData,
            pageData = pageData,
            fileIOProcessor = fileIOProcessor,
            pageFileStorage = pageFileStorage,
        )

    /**
     * Applies the given action to the document and then saves it.
     *
     * This method runs under the mutex shared by all documents.
     *
     * @param action The action to apply to the document.
     *
     * @return The result of the action, returned as type [T].
     */
    internal fun <T> processAndSave(action: () -> T): T =
        runSynchronized {
            // save runs only when action returns normally, including when it returns a failed
            // Result. If action throws, nothing is written and in-memory changes made before the
            // throw stay unsaved. A failed save takes the place of a successful Result, and is
            // thrown for any other value.
            val result = action()
            val saved = save()
            @Suppress("UNCHECKED_CAST")
            when {
                saved !is Result.Failure || result is Result.Failure -> result
                result is Result<*> -> saved as T
                else -> throw saved
            }
        }

    /**
     * Adds a new page to the document from the given [pageData].
     *
     * @param pageData The page [PageData] to add to the document.
     *
     * @return The [Page] that was added to the document.
     */
    private fun addPage(pageData: PageData): Page =
        processAndSave {
            val page = createPage(pageData)
            _pagesFlow.value += page
            page
        }

    /**
     * Adds a new page to the document from the given [imageUri].
     * The image at the given [imageUri] will be copied to the page's storage.
     *
     * @param imageUri The URI of the image to add to the document.
     *
     * @return [Result.Success] with the [Page] that was added to the document if the operation was successful,
     *  or [Result.Failure] otherwise.
     */
    public fun addPage(imageUri: Uri): Result<Page> =
        processAndSave {
            // result_from_block sits inside processAndSave here, so every error becomes a returned
            // failure and save always runs afterwards.
            result_from_block {
                val pageData = pageFileStorage.add(imageUri, buildPageConfiguration(), documentData.uuid)
                val page = createPage(pageData)
                // The page joins the list before it is applied, so a failed apply still leaves it
                // in pages.
                _pagesFlow.value += page
                getOrReturn(page.applyInternal())
                return@result_from_block Result.Success(page)
            }
        }

    /**
     * Adds a new page to the document from the given [image].
     * The image data in the byte array will be copied to the page's storage.
     *
     * @param image The byte array of the image to add to the document.
     *
     * @return [Result.Success] with the added [Page], or [Result.Failure] if adding the page failed.
     */
    public fun addPage(image: ByteArray): Result<Page> =
        result_from_block {
            // Here processAndSave runs inside result_from_block, so an exception from
            // pageFileStorage.add skips the save.
            val resultPage = processAndSave {
                val pageData = pageFileStorage.add(image, buildPageConfiguration(), documentData.uuid)
                val page = createPage(pageData)
                _pagesFlow.value += page
                getOrReturn(page.applyInternal())
                page
            }
            return@result_from_block Result.Success(resultPage)
        }

    /**
     * Adds a new page to the document from the given [image].
     * The bitmap data in [image] will be copied to the page's storage.
     *
     * @param image The bitmap image to add to the document.
     *
     * @return [Result.Success] with the added [Page], or [Result.Failure] if adding the page failed.
     */
    public fun addPage(image: Bitmap): Result<Page> =
        result_from_block {
            val resultPage = processAndSave {
                val pageData = pageFileStorage.add(image, buildPageConfiguration(), documentData.uuid)
                val page = createPage(pageData)
                _pagesFlow.value += page
                getOrReturn(page.applyInternal())
                page
            }
            return@result_from_block Result.Success(resultPage)
        }

    /**
     * Adds a new page to the document from the given [image].
     * The image data in the [ImageRef] will be copied to the page's storage.
     *
     * Prefer to use [addPage] with [android.net.Uri] or [Bitmap] unless you need to provide access to the image in a
     * different way.
     *
     * @param image The image reference to add to the document.
     *
     * @return [Result.Success] with the added [Page], or [Result.Failure] if adding the page failed.
     */
    public fun addPage(image: ImageRef): Result<Page> =
        result_from_block {
            val resultPage = processAndSave {
                val pageData = pageFileStorage.add(image, buildPageConfiguration(), documentData.uuid)
                val page = createPage(pageData)
                _pagesFlow.value += page
                getOrReturn(page.applyInternal())
                page
            }
            return@result_from_block Result.Success(resultPage)
        }

    /**
     * Inserts a new page to the document from the given [image] at the given [index].
     *
     * @param image The byte array of the image to add to the document.
     * @param index The index at which to insert the page.
     */
    public fun insertPage(
        image: ByteArray,
        index: Int,
    ): Result<Page> =
        result_from_block {
            val resultPage = processAndSave {
                val pageData =
                    pageFileStorage.add(
                        image,
                        buildPageConfiguration(),
                        documentData.uuid,
                    )
                val page = createPage(pageData)
                // add(index, page) accepts 0..pageCount: with 3 pages, index 3 appends and index 4
                // throws IndexOutOfBoundsException. That becomes an UnknownError and leaves the
                // list unchanged.
                pages.toMutableList().apply {
                    add(index, page)
                }.also {
                    _pagesFlow.value = it
                }
                getOrReturn(page.applyInternal())
                page
            }
            return@result_from_block Result.Success(resultPage)
        }

    /**
     * Inserts a new page to the document from the given [image] at the given [index].
     *
     * @param image The Bitmap to add to the document.
     * @param index The index at which to insert the page.
     *
     * @return [Result.Success] with the inserted [Page], or [Result.Failure] if inserting the page failed.
     */
    public fun insertPage(
        image: Bitmap,
        index: Int,
    ): Result<Page> =
        processAndSave {
            result_from_block {
                val pageData =
                    pageFileStorage.add(
                        image,
                        buildPageConfiguration(),
                        documentData.uuid,
                    )
                val page = createPage(pageData)
                pages.toMutableList().apply {
                    add(index, page)
                }.also {
                    _pagesFlow.value = it
                }
                getOrReturn(page.applyInternal())
                return@result_from_block Result.Success(page)
            }
        }

    /**
     * Inserts a new page to the document from the given [image] at the given [index].
     *
     * Prefer to use [insertPage] with [Bitmap] unless you need to provide access to the image in a
     * different way.
     *
     * @param image The image reference to insert the image from.
     * @param index The index at which to insert the page.
     *
     * @return [Result.Success] with the inserted [Page], or [Result.Failure] if inserting the page failed.
     */
    public fun insertPage(
        image: ImageRef,
        index: Int,
    ): Result<Page> =
        processAndSave {
            result_from_block {
                val pageData =
                    pageFileStorage.add(
                        image,
                        buildPageConfiguration(),
                        documentData.uuid,
                    )
                val page = createPage(pageData)
                pages.toMutableList().apply {
                    add(index, page)
                }.also {
                    _pagesFlow.value = it
                }
                getOrReturn(page.applyInternal())
                return@result_from_block Result.Success(page)
            }
        }

    /**
     * Removes the page with the given [pageUuid] from the document.
     *
     * @param pageUuid The ID of the page to remove from the document.
     *
     * @return [Result.Success] with Unit if the operation was successful, [Result.Failure] otherwise.
     */
    public fun removePage(pageUuid: String): Result<Unit> =
        processAndSave {
            result_from_block {
                val page =
                    pages.firstOrNull {
                        it.uuid == pageUuid
                    } ?: throw Result.InvalidDataError("No page with id $pageUuid in this document")
                // Storage is removed first. If that fails, the page stays in the list.
                if (!pageFileStorage.remove(page.uuid, this@Document.uuid)) {
                    throw Result.IoError("Failed to remove page with id ${page.uuid}")
                }
                _pagesFlow.value = pages.filter { it.uuid != pageUuid }
                return@result_from_block Result.Success(Unit)
            }
        }

    /**
     * Removes a [Page] from the document at the given [atIndex].
     *
     * @param atIndex The index of the [Page] to remove from the document.
     *
     * @return [Result.Success] with Unit if the operation was successful, [Result.Failure] otherwise.
     */
    public fun removePage(atIndex: Int): Result<Unit> =
        result_from_block {
            // An index outside the page list gives an InvalidDataError.
            val id =
                pages.getOrNull(atIndex)?.uuid
                    ?: throw Result.InvalidDataError("No page at index $atIndex")
            getOrReturn(removePage(id))
            return@result_from_block Result.Success(Unit)
        }

    /**
     * Removes the given [page] from the document.
     *
     * @return [Result.Success] with Unit if the operation was successful, [Result.Failure] otherwise.
     */
    public fun removePage(page: Page): Result<Unit> = removePage(page.uuid)

    /**
     * Removes all pages from the document.
     *
     * @return [Result.Success] with Unit if the operation was successful, [Result.Failure] otherwise.
     */
    public fun removeAllPages(): Result<Unit> =
        processAndSave {
            result_from_block {
                pageFileStorage.removeAll(uuid)
                _pagesFlow.value = emptyList()
                return@result_from_block Result.Success(Unit)
            }
        }

    private fun load(createIfNotExist: Boolean = false): Result<Document> {
        val file = documentStorage.getDocumentJsonFile(documentData.uuid)
        if (!file.exists()) {
            if (createIfNotExist) {
                // This writes the current in-memory data, an empty document, as the new JSON file.
                save()
                return Result.Success(this)
            }
            return Result.InvalidDataError("Document JSON file doesn't exist at path: ${file.absolutePath}")
        }
        // A malformed file throws org.json's JSONException. load is not wrapped in
        // result_from_block, so it reaches the caller as an exception.
        var newData = DocumentData(JSONObject(file.readText()))
        documentData = newData
        // Pages are rebuilt from the loaded data. Page objects created earlier keep the previous
        // documentData.
        _pagesFlow.value = documentData.pages.map { createPage(it) }
        return Result.Success(this)
    }

    /**
     * Loads the document from its JSON file; the file is created when it is missing and [createIfNotExist] is true.
     */
    public fun loadSync(createIfNotExist: Boolean = false): Result<Document> =
        runSynchronized {
            load(createIfNotExist)
        }

    /**
     * This method saves the document to the file system.
     */
    private fun save(): Result<Unit> =
        result_from_block {
            val file = documentStorage.getDocumentJsonFile(documentData.uuid)

            if (file.exists()) {
                file.delete()
            }

            // make sure the document folder exists
            file.parentFile.apply { mkdirs() }

            // The flow's list is the source of page order. documentData.pages is refreshed from it
            // only on save.
            documentData.pages = pages.map { it.pageData }
            // The PDF and TIFF paths are recomputed from the current uuid, so after an id change
            // they point into the new directory.
            documentData.pdfURI = pdfUri.path ?: ""
            documentData.tiffURI = tiffUri.path ?: ""

            // write data to json file
            file.writeBytes(documentData.toJson().toString().toByteArray())
            return@result_from_block Result.Success(Unit)
        }

    /**
     * This method saves the document to the file system.
     */
    public fun saveSync(): Result<Unit> =
        runSynchronized {
            save()
        }

    /**
     * Moves a page from [sourceIndex] to [destinationIndex].
     *
     * @param sourceIndex The index of the page to move.
     * @param destinationIndex The index to move the page to.
     *
     * @return true if the page was moved, false otherwise.
     */
    fun movePage(sourceIndex: Int, destinationIndex: Int): Boolean =
        processAndSave {
            // Even when false is returned, processAndSave still saves the document.
            if (sourceIndex == destinationIndex) return@processAndSave false
            val page = pages.getOrNull(sourceIndex)
            if (page == null) {
                return@processAndSave false
            }

            // The destination index applies to the list after removal. With pages [A, B, C],
            // movePage(0, 2) gives [B, C, A], while destination 3 returns false.
            if (destinationIndex !in pages.indices) return@processAndSave false
            _pagesFlow.value = pages.toMutableList().apply {
                removeAt(sourceIndex)
                add(destinationIndex, page)
            }
            true
        }

    /**
     * Returns the page at [index] or null if there is no page at that index.
     *
     * @param index The index of the page to return.
     *
     * @return The page at [index] or null if there is no page at that index.
     */
    public fun pageAtIndex(index: Int): Page? = pages.getOrNull(index)

    /**
     * Returns a list of all page ids in the document.
     */
    public fun pageIds(): List<String> = pages.map { it.uuid }

    /**
     * Returns the page with the given [uuid] or null if there is no page with that id.
     */
    public fun pageWithId(uuid: String): Page? = pages.firstOrNull { page -> page.uuid == uuid }

    /**
     * Reorders the pages to follow the order of the given [pageIds].
     */
    public fun sortPagesById(pageIds: List<String>) {
        // Mismatched counts throw instead of returning a Result.
        if (pageIds.size != pages.size) {
            throw IllegalStateException("The number of page ids must be equal to the number of pages.")
        }
        val sortedPages = ArrayList<Page>()
        for (id in pageIds) {
            val page = pages.firstOrNull { it.uuid == id }
                ?: throw IllegalArgumentException("Page with id $id not found.")
            sortedPages.add(page)
        }
        // The new order exists only in memory until the next save.
        _pagesFlow.value = sortedPages
    }

    /**
     * Returns a [JSONObject] with the fields of this instance.
     */
    public fun toJson(): JSONObject =
        runSynchronized {
            documentData.toJson()
        }

    /**
     * Changes the identifier of an existing document.
     *
     * @param newUuid The new document identifier.
     * @param overwrite If true, an existing document with [newUuid] will be overwritten. Ignored if [newUuid] already exists and is taken by a file.
     *
     * @return [Result.Success] with the repository entry of the document if the identifier was changed successfully;
     *         [Result.Failure] with an error if something went wrong.
     */
    private fun changeDocumentId(newUuid: String, overwrite: Boolean = true): Result<ResultWrapper<Document>> =
        result_from_block {
            val dir = documentStorage.getDocumentDir(newUuid)
            if (newUuid == uuid) {
                return@result_from_block Result.Success(
                    processAndSave {
                        documentRepository.removeResult(documentData.uuid)
                        documentRepository.addResult(this@Document)
                    },
                )
            }
            // A plain file at the target path blocks the change even when overwrite is true.
            if (dir.exists() && dir.isFile) {
                throw FileAlreadyExistsException(dir, null, "New document uuid {$newUuid} is already taken by a file and cannot be used: ${dir.absolutePath}")
            }
            if (dir.exists() && overwrite) {
                // With overwrite, the whole existing directory is deleted before the move begins,
                // outside the mutex.
                dir.deleteRecursively()
            } else if (dir.exists()) {
                throw FileAlreadyExistsException(dir, null, "New document uuid {$newUuid} is already taken as a directory name: ${dir.absolutePath}. Use 'overwrite = true' to replace it.")
            }
            val res = processAndSave {
                if (fileIOProcessor.useEncryption) {
                    // JSON files are copied byte for byte and all other files through
                    // fileIOProcessor. A missing source directory throws NoSuchFileException,
                    // which is reported as an IoError.
                    if (!documentStorage.getDocumentDir(uuid).copyRecursively(dir, overwrite, fileIOProcessor = fileIOProcessor)) {
                        throw Result.IoError("Failed to copy document files to ${dir.absolutePath}")
                    }
                    documentStorage.delete(uuid)
                    // The repository entry is removed under the old id before uuid changes, then
                    // added again under the new one.
                    documentRepository.removeResult(documentData.uuid)
                    documentData.uuid = newUuid
                    documentRepository.addResult(this@Document)
                } else {
                    documentStorage.getDocumentDir(uuid).renameTo(dir)
                    documentRepository.removeResult(documentData.uuid)
                    documentData.uuid = newUuid
                    documentRepository.addResult(this@Document)
                }
            }
            return@result_from_block Result.Success(res)
        }

    /**
     * Clones the document into a new document with a free random id.
     *
     * @return [Result.Success] with the cloned [Document] if the operation was successful; [Result.Failure] with an error if it fails.
     */
    fun cloneDocument(): Result<Document> {
        val uuid = UUID.randomUUID().toString()
        if (documentStorage.getDocumentDir(uuid).exists()) {
            // Retries with another random id until no directory exists for it.
            return cloneDocument()
        }
        return duplicate(uuid, overwrite = false)
    }

    /**
     * Duplicates the current document to a new document and returns it.
     *
     * @param newUuid The id of the duplicated document.
     * @param overwrite If true, an existing document with the same id will be overwritten, otherwise failure will be returned.
     *
     * @return [Result.Success] with the duplicated document or [Result.Failure] with an error if the operation was not successful.
     */
    fun duplicate(
        newUuid: String = UUID.randomUUID().toString(),
        overwrite: Boolean = true,
    ): Result<Document> =
        result_from_block {
            val newDir = documentStorage.getDocumentDir(newUuid)

            // Copy source document folder to new location
            documentStorage.getDocumentDir(uuid).copyRecursively(
                newDir,
                overwrite = overwrite,
                fileIOProcessor = fileIOProcessor,
            )

            // Copy source document PDF and TIFF files if exist
            val sourcePdfFile = pdfUri.toFile()
            val sourceTiffFile = tiffUri.toFile()
            // These arguments match the primary constructor, so nothing is loaded. The JSON copied
            // with the folder is rewritten by the processAndSave below.
            val resultDoc =
                Document(
                    documentStorage = documentStorage,
                    pageFileStorage = pageFileStorage,
                    fileIOProcessor = fileIOProcessor,
                    documentRepository = documentRepository,
                    documentId = newUuid,
                    documentImageSizeLimit = documentImageSizeLimit,
                ).apply {
                    // The id is already newUuid. The call exists to write the new document's JSON
                    // under that id.
                    processAndSave { documentData.uuid = newUuid }
                    if (fileIOProcessor.useEncryption) {
                        if (sourcePdfFile.exists()) {
                            sourcePdfFile.copyTo(pdfUri.toFile(), overwrite)
                        }
                        if (sourceTiffFile.exists()) {
                            sourceTiffFile.copyTo(tiffUri.toFile(), overwrite)
                        }
                    } else {
                        if (sourcePdfFile.exists()) {
                            fileIOProcessor.copy(sourcePdfFile, pdfUri.toFile())
                        }
                        if (sourceTiffFile.exists()) {
                            fileIOProcessor.copy(sourceTiffFile, tiffUri.toFile())
                        }
                    }
                }

            val pages =
                pages.map { page ->
                    val newPageUUID = UUID.randomUUID().toString()
                    // Each copied page gets a fresh id and its own directory inside the new
                    // document.
                    val pageResult =
                        pageFileStorage.pageStorage.getPageDir(
                            newPageUUID,
                            resultDoc.uuid,
                        )

                    if (fileIOProcessor.useEncryption) {
                        // This two-argument call is the kotlin.io copyRecursively, which copies
                        // bytes unchanged.
                        pageFileStorage.pageStorage.getPageDir(
                            pageId = page.uuid,
                            documentId = this@Document.uuid,
                        ).copyRecursively(pageResult, overwrite).also {
                            if (!it) {
                                throw Result.IoError("Failed to copy page files for page ${page.uuid} to new page ${newPageUUID}")
                            }
                        }
                    } else {
                        pageFileStorage.pageStorage.getPageDir(
                            pageId = page.uuid,
                            documentId = this@Document.uuid,
                        ).copyRecursively(
                            pageResult,
                            overwrite = overwrite,
                            ignoreEncryptionForExt = setOf("json"),
                            fileIOProcessor = fileIOProcessor,
                        ).also {
                            if (!it) {
                                throw Result.IoError("Failed to copy page files for page ${page.uuid} to new page ${newPageUUID}")
                            }
                        }
                    }

                    // Paths are rebuilt for the new page and document ids. A null path throws
                    // NullPointerException, which becomes an UnknownError.
                    val newPage =
                        page.pageData.copy(
                            uuid = newPageUUID,
                            originalFileUri = pageFileStorage.getImageURI(newPageUUID, resultDoc.uuid, PageFileType.ORIGINAL).path!!,
                            unfilteredDocumentFileUri = pageFileStorage.getImageURI(newPageUUID, resultDoc.uuid, PageFileType.UNFILTERED_DOCUMENT).path!!,
                            documentFileUri = pageFileStorage.getImageURI(newPageUUID, resultDoc.uuid, PageFileType.DOCUMENT).path!!,
                            documentPreviewFileUri = pageFileStorage.getPreviewImageURI(newPageUUID, resultDoc.uuid, PageFileType.DOCUMENT).path!!,
                        )
                    // Each addPage saves, so the new document's JSON grows one page at a time.
                    val addedPage = resultDoc.addPage(newPage)
                    addedPage
                }

            resultDoc.documentRepository.addResult(resultDoc)
            return@result_from_block Result.Success(resultDoc)
        }

    /**
     * Deletes the document and all files associated with it.
     *
     * @return [Result.Success] with Unit if the operation was successful, [Result.Failure] otherwise.
     */
    public fun delete(): Result<Unit> =
        result_from_block {
            // When storage deletion returns false, the pages and id kept in memory are left
            // unchanged.
            if (documentStorage.delete(uuid)) {
                // After deleting the document, clear the in-memory document data
                _pagesFlow.value = emptyList()
                // removeResult must see the old uuid before documentData is replaced.
                documentRepository.removeResult(uuid)
                val newUuid = UUID.randomUUID().toString()
                // After deletion this object gets a fresh random id, so a later save writes a new
                // document instead of recreating the deleted one.
                documentData = createEmptyDocumentData(newUuid, documentImageSizeLimit)
            }

            return@result_from_block Result.Success(Unit)
        }

    /**
     * Copies this file or directory to [target]. Files whose extension is in [ignoreEncryptionForExt] are copied
     * byte by byte, all other files through [fileIOProcessor].
     *
     * @return true if the copy finished, false if it was terminated or an I/O error occurred.
     */
    private fun File.copyRecursively(
        target: File,
        overwrite: Boolean = false,
        ignoreEncryptionForExt: Set<String> = setOf("json"),
        fileIOProcessor: FileIOProcessor,
        onError: (File, IOException) -> OnErrorAction = { _, exception -> throw exception },
    ): Boolean {
        if (!exists()) {
            // This check sits outside the try. With the default onError, a missing source throws
            // NoSuchFileException to the caller instead of returning false.
            return onError(this, NoSuchFileException(file = this, reason = "The source file doesn't exist.")) !=
                OnErrorAction.TERMINATE
        }
        try {
            // Errors while walking the tree go to onError; terminating rethrows them
            for (src in walkTopDown().onFail { f, e -> if (onError(f, e) == OnErrorAction.TERMINATE) throw e }) {
                if (!src.exists()) {
                    if (onError(src, NoSuchFileException(file = src, reason = "The source file doesn't exist.")) ==
                        OnErrorAction.TERMINATE
                    ) {
                        return false
                    }
                    continue
                }
                val relPath = src.toRelativeString(this)
                val dstFile = File(target, relPath)
                // Existing directories are merged. Any other existing target is deleted when
                // overwrite is true, otherwise reported through onError.
                if (dstFile.exists() && !(src.isDirectory && dstFile.isDirectory)) {
                    val stillExists =
                        if (!overwrite) {
                            true
                        } else if (dstFile.isDirectory) {
                            !dstFile.deleteRecursively()
                        } else {
                            !dstFile.delete()
                        }
                    if (stillExists) {
                        if (onError(
                                dstFile,
                                FileAlreadyExistsException(file = src, other = dstFile, reason = "The destination file already exists."),
                            ) == OnErrorAction.TERMINATE
                        ) {
                            return false
                        }
                        continue
                    }
                }
                if (src.isDirectory) {
                    dstFile.mkdirs()
                    continue
                }
                if (src.extension in ignoreEncryptionForExt) {
                    // Only files copied byte for byte get a length check. Copies made through
                    // fileIOProcessor are not compared.
                    if (src.copyTo(dstFile, overwrite).length() != src.length() &&
                        onError(
                            src,
                            IOException("Source file wasn't copied completely, length of destination file differs."),
                        ) == OnErrorAction.TERMINATE
                    ) {
                        return false
                    }
                    continue
                }
                fileIOProcessor.copy(src, dstFile)
            }
            return true
        } catch (e: IOException) {
            return false
        }
    }

    private fun buildPageConfiguration(): PageStorageProcessor.Configuration {
        return PageStorageProcessor.Configuration.DEFAULT().copy(
            documentImageSizeLimit = if (documentImageSizeLimit == DEFAULT_DOCUMENT_IMAGE_SIZE_LIMIT) {
                PageStorageProcessor.Configuration.Size()
            } else {
                // A limit bounds both sides equally: 2000 becomes Size(2000, 2000).
                PageStorageProcessor.Configuration.Size(documentImageSizeLimit, documentImageSizeLimit)
            },
        )
    }

    /**
     * Runs [action] on the current thread while holding [mutex].
     */
    private fun <T> runSynchronized(action: () -> T): T =
        runBlocking {
            // The kotlinx.coroutines Mutex is not reentrant and is shared by every Document. An
            // action running here must not call runSynchronized again, directly or through
            // processAndSave, loadSync, saveSync or toJson, on this or any other document.
            mutex.withLock {
                action()
            }
        }
}

/**
 * Runs [block] in a new [ReturnBlockScope] and turns a thrown [Result.Failure] or exception into a failed [Result].
 */
private inline fun <T> result_from_block(block: ReturnBlockScope.() -> Result<T>): Result<T> =
    try {
        ReturnBlockScope().block()
    } catch (failure: Result.Failure) {
        // Failures thrown by Result are returned as they are, before the broader catches below can
        // wrap them.
        failure
    } catch (e: IOException) {
        Result.IoError(e.message ?: "IO error")
    } catch (e: IllegalStateException) {
        Result.IllegalStateError(e.message ?: "Illegal state error")
    } catch (e: IllegalArgumentException) {
        Result.InvalidArgumentError(e.message ?: "Invalid argument error")
    } catch (e: Throwable) {
        // Exceptions outside the three mapped kinds, such as IndexOutOfBoundsException or
        // NullPointerException, become UnknownError.
        Result.UnknownError(e.message ?: "Unknown error")
    }

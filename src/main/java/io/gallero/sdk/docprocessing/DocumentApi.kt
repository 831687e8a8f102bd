package io.gallero.sdk.docprocessing

import io.gallero.common.Result
import io.gallero.sdk.persistence.document.DocumentStorage
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileStorage
import java.io.IOException

/**
 * The entry point for stored documents: creates, loads, lists and deletes them. Each document
 * lives in its own directory of [storageApi]; its pages go through [pageStorageApi]. A document
 * created or loaded here is kept in [documentRepository], so everyone asking for the same id gets
 * the same live instance.
 */
abstract class DocumentApi(
    private val storageApi: DocumentStorage,
    private val pageStorageApi: PageFileStorage,
    private val fileIOProcessor: FileIOProcessor,
    private val documentRepository: DocumentRepository,
) {

    /**
     * Creates an empty document with a new random id and writes its JSON file, so it exists on
     * disk from the start.
     *
     * @param documentImageSizeLimit the largest side of the document images of its pages, in
     * pixels; [Document.DEFAULT_DOCUMENT_IMAGE_SIZE_LIMIT] for no limit.
     */
    fun createDocument(
        documentImageSizeLimit: Int = Document.DEFAULT_DOCUMENT_IMAGE_SIZE_LIMIT,
    ): Result<Document> = resultOf {
        val document = Document(
            storageApi,
            pageStorageApi,
            fileIOProcessor,
            documentImageSizeLimit,
            documentRepository,
        )
        document.saveSync().getOrThrow()
        documentRepository.addResult(document)
        Result.Success(document)
    }

    /**
     * Loads the document stored under [documentUuid]. A document already held in the repository
     * is reloaded from its file in place and returned; a missing document gives
     * [Result.InvalidDataError].
     */
    fun loadDocument(documentUuid: String): Result<Document> = resultOf {
        val cached = documentRepository.getResult(documentUuid)
        if (cached != null) {
            cached.loadSync().also { if (it is Result.Failure) documentRepository.removeResult(documentUuid) }
        } else {
            val document = Document(
                documentStorage = storageApi,
                pageFileStorage = pageStorageApi,
                fileIOProcessor = fileIOProcessor,
                documentRepository = documentRepository,
                documentId = documentUuid,
                createIfNotExist = false,
                documentImageSizeLimit = Document.DEFAULT_DOCUMENT_IMAGE_SIZE_LIMIT,
            )
            documentRepository.addResult(document)
            Result.Success(document)
        }
    }

    /**
     * Whether a document is stored under [documentUuid], i.e. its JSON file exists.
     */
    fun isDocumentExist(documentUuid: String): Result<Boolean> = resultOf {
        Result.Success(storageApi.getDocumentJsonFile(documentUuid).exists())
    }

    /**
     * The ids of all stored documents: the directories of the documents directory that hold a
     * document JSON file.
     */
    fun storedDocumentIds(): Result<List<String>> = resultOf {
        Result.Success(storageApi.getStoredDocuments().filter { storageApi.getDocumentJsonFile(it).exists() })
    }

    /**
     * Deletes the document stored under [documentUuid] with all its files. A live instance held in
     * the repository is emptied and dropped as well.
     */
    fun deleteDocument(documentUuid: String): Result<Unit> = resultOf {
        val cached = documentRepository.getResult(documentUuid)
        if (cached != null) {
            cached.delete().getOrThrow()
            documentRepository.removeResult(documentUuid)
        }
        if (!storageApi.delete(documentUuid)) {
            throw IOException("Failed to delete the files of document $documentUuid")
        }
        Result.Success(Unit)
    }

    /**
     * Deletes every stored document and forgets the live instances.
     */
    fun deleteAllDocuments(): Result<Unit> = resultOf {
        if (!storageApi.deleteAll()) {
            throw IOException("Failed to delete all documents")
        }
        documentRepository.clear()
        Result.Success(Unit)
    }

    /**
     * Runs [block] and turns a thrown failure or exception into a failed [Result], mapped the same
     * way as in [Document].
     */
    private inline fun <T> resultOf(block: () -> Result<T>): Result<T> =
        try {
            block()
        } catch (failure: Result.Failure) {
            failure
        } catch (e: IOException) {
            Result.IoError(e.message ?: "IO error")
        } catch (e: IllegalStateException) {
            Result.IllegalStateError(e.message ?: "Illegal state error")
        } catch (e: IllegalArgumentException) {
            Result.InvalidArgumentError(e.message ?: "Invalid argument error")
        } catch (e: Throwable) {
            Result.UnknownError(e.message ?: "Unknown error")
        }
}

package io.gallero.sdk.persistence.document

import java.io.File

/**
 * Base class for document storages that offers access to and deletion of the documents in the storage.
 * Subclasses define the documents directory, e.g. [CustomDocumentStorage] stores all documents at the given custom SDK files path.
 */
internal abstract class DocumentStorageBase : DocumentStorage {

    /**
     * One lock shared by every storage instance and subclass, so storages pointing at the same
     * path serialize their access.
     */
    companion object {
        /**
         * Global lock that should be used when interacting with every document storage.
         * This way we can prevent read/write race conditions when multiple storages access the same path.
         */
        val GLOBAL_DOCUMENT_STORAGE_LOCK = Any()
    }

    /**
     * Returns the list of all directories under the documents dir (i.e. the list of all document ids).
     */
    override fun getStoredDocuments(): List<String> {
        synchronized(GLOBAL_DOCUMENT_STORAGE_LOCK) {
            // File.list() yields bare names in no guaranteed order, and it includes plain files as
            // well as directories.
            val documents = getDocumentsDirectory().list()
            return documents.asList()
        }
    }

    /**
     * Deletes the documents directory with all documents.
     */
    override fun deleteAll(): Boolean{
        synchronized(GLOBAL_DOCUMENT_STORAGE_LOCK) {
            return getDocumentsDirectory().deleteRecursively()
        }
    }

    /**
     * Deletes the directory of the document with the provided [Document.id].
     */
    override fun delete(documentId: String): Boolean {
        synchronized(GLOBAL_DOCUMENT_STORAGE_LOCK) {
            // A false result can mean a partial deletion, with some files left behind.
            return getDocumentDir(documentId).deleteRecursively()
        }
    }

    /**
     * Returns the directory of the document with the provided [Document.id] under the documents root dir.
     */
    override fun getDocumentDir(documentId: String): File {
        synchronized(GLOBAL_DOCUMENT_STORAGE_LOCK) {
            return getDocumentsDirectory().resolve(documentId)
        }
    }

    /**
     * Retrieves File object to the json file of document.
     *
     * @param documentId [Document.id]
     */
    override fun getDocumentJsonFile(documentId: String): File {
        synchronized(GLOBAL_DOCUMENT_STORAGE_LOCK) {
            // getDocumentDir takes the same lock again. JVM monitors are reentrant, so this nested
            // locking doesn't deadlock.
            return getDocumentDir(documentId).resolve("document_metadata.json")
        }
    }

    /**
     * Retrieves File object to the pdf file of a document.
     *
     * @param documentId [Document.id]
     */
    override fun getDocumentPdfFile(documentId: String): File {
        synchronized(GLOBAL_DOCUMENT_STORAGE_LOCK) {
            // For example, id "abc" resolves to documents/abc/abc.pdf.
            return getDocumentDir(documentId).resolve(String.format("%s.pdf", documentId))
        }
    }

    /**
     * Retrieves a File object to the tiff file of a document.
     *
     * @param documentId [Document.id]
     */
    override fun getDocumentTiffFile(documentId: String): File {
        synchronized(GLOBAL_DOCUMENT_STORAGE_LOCK) {
            return getDocumentDir(documentId).resolve(String.format("%s.tiff", documentId))
        }
    }
}

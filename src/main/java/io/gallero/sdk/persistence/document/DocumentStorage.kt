package io.gallero.sdk.persistence.document

import java.io.File

/**
 * Where documents live on disk: one directory per document id under [getDocumentsDirectory],
 * holding the document's JSON file, its pages and its PDF and TIFF files.
 */
interface DocumentStorage {
    /** The root directory holding one subdirectory per document. */
    fun getDocumentsDirectory(): File

    /** The names of the entries under the documents directory, i.e. the stored document ids. */
    fun getStoredDocuments(): List<String>

    /** Deletes every document; false if something could not be deleted. */
    fun deleteAll(): Boolean

    /** Deletes the directory of one document; false if something could not be deleted. */
    fun delete(documentId: String): Boolean

    fun getDocumentDir(documentId: String): File

    fun getDocumentJsonFile(documentId: String): File

    fun getDocumentPdfFile(documentId: String): File

    fun getDocumentTiffFile(documentId: String): File
}

/*
 * Locates, renames, moves and erases document files under a `snapping_documents` directory, based
 * on either the custom SDK path or the app's gallero-sdk directory. Each document has its own
 * directory named by its id. Paths are derived again from documentsDir on every call.
 * getUniqueName checks names against all stored documents, and both renameDocument and
 * migrateDocuments rely on it.
 */
package io.gallero.sdk.persistence.document

import android.content.Context
import io.gallero.sdk.entity.Document
import io.gallero.sdk.util.FileUtils
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk.util.pathWithoutExtension
import java.io.File
import java.io.IOException

class DocumentStoreStrategy(private val context: Context, private val customSdkFilesPath: String?) {

    /**
     * Logger to log any exceptions or errors
     */
    private val logger: Logger = LoggerProvider.logger

    /**
     * Gets [File] handle to the `snapping_documents` directory used for storing documents.
     *
     * @return directory to store document files.
     */
    val documentsDir: File
        get() {
            // An empty custom path falls back to the app's gallero-sdk directory, the same as
            // null.
            return if(!customSdkFilesPath.isNullOrEmpty()) {
                FileUtils.getFilesDirOrShowError(customSdkFilesPath, "snapping_documents")
            } else {
                FileUtils.getFilesDirOrShowError(FileUtils.getAppFilesDirOrShowError(context,
                        "gallero-sdk").path, "snapping_documents")
            }
        }

    fun getDocumentFile(docId: String, name: String): File {
        return getDocumentDir(docId).resolve(name)
    }

    fun getDocumentDir(docId: String): File {
        return FileUtils.getFilesDirOrShowError(documentsDir.path, docId)
    }

    /**
     * Creates the directory and any missing parents, and leaves an existing one untouched; throws
     * IOException when mkdirs fails.
     */
    @Throws(IOException::class)
    fun ensureDocumentDirectory(docId: String) {
        val dir = getDocumentDir(docId)
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw IOException("Unable to create document dir")
            }
        }
    }


    /**
     * Creates nothing: returns true only when the directory exists and lists at least one entry;
     * listFiles gives null for a non-directory or an I/O error.
     */
    fun ensureDocumentDir(docDir: File?): Boolean {
        if (docDir == null || !docDir.exists()) {
            return false
        }
        val files = docDir.listFiles()
        if (files == null || files.isEmpty()) {
            return false
        }
        return true
    }

    fun getThumbnailFile(docId: String): File {
        return documentsDir.resolve(docId).resolve("thumbnail")
    }

    /**
     * Deletes the named file first and then the whole directory tree; an IOException is logged
     * rather than passed on.
     */
    fun eraseDocument(docId: String, docName: String) {
        try {
            getDocumentFile(docId, docName).delete()
            getDocumentDir(docId).deleteRecursively()
        } catch (exc: IOException) {
            logger.logException(exc)
        }
    }

    fun eraseDocumentThumbnail(docId: String) {
        try {
            getThumbnailFile(docId).delete()
        } catch (exc: IOException) {
            logger.logException(exc)
        }
    }

    /**
     * For position 2, this yields the pathWithoutExtension result of the document file followed by
     * `(2).jpg`, with no space before the bracket.
     */
    fun getPageImagePath(pagePosition: Int, document: Document): String {
        return java.lang.String.format("%s(%d)%s",
                getDocumentFile(document.id, document.name).pathWithoutExtension(),
                pagePosition,
                ".jpg")
    }


    /**
     * Loops until the base name, compared without extension, matches no stored .jpg or .pdf file.
     * A trailing `(n)` is parsed so that a clash becomes `(n+1)`: `Report (2).pdf` becomes `Report
     * (3).pdf`, and `Scan.pdf` becomes `Scan (1).pdf`, which is then checked again.
     */
    fun getUniqueName(newName: String): String {
        var suffix = ""
        lateinit var candidate: File
        var returnName = newName
        while (true) {

            candidate = File(returnName)
            val fileExtension = candidate.extension
            suffix = if (fileExtension.isEmpty()) "" else ".${fileExtension}"

            val nameWithoutExtension = candidate.nameWithoutExtension
            var baseName = nameWithoutExtension

            var counter = 0
            val i = baseName.lastIndexOf("(")
            val j = baseName.lastIndexOf(")")
            if (i >= 0 && j >= 0 && j > i) {
                // Non-numeric bracket text such as `(a)` leaves the counter at 0 and the base
                // unchanged.
                try {
                    val counterStr = baseName.substring(i + 1, j)
                    counter = counterStr.toInt()
                    // Drops the character before `(` as well: in `Report (2)`, `(` is at index 7,
                    // so take(6) keeps `Report`.
                    baseName = baseName.take(maxOf(i - 1, 0))

                } catch (e: NumberFormatException) {
                    //ignore
                }
            }

            try {
                var isFileExists = false
                for (documentFile in documentsFiles) {
                    if (documentFile.nameWithoutExtension == nameWithoutExtension) {
                        isFileExists = true
                        baseName += " (${counter + 1})"
                        candidate = File(baseName + suffix)
                        // check the new candidate name in the next iteration
                        returnName = candidate.name
                        break
                    }
                }

                if (isFileExists) {
                    continue
                }
            } catch (e: IOException) {
                logger.logException(e)
            }

            // Reached when no stored file shares the base name, or when the scan threw an
            // IOException, which is logged.
            return candidate.name

        }


    }

    /**
     * Renames a document file to a name made unique among the stored document files.
     *
     * @param docId   id of the document to rename
     * @param newName new name of document
     */
    fun renameDocument(docId: String, oldName: String, newName: String): Boolean {
        // Uniqueness is checked across every stored document, not only this one; the result is
        // whatever renameTo reports.
        val file = getDocumentFile(docId, getUniqueName(newName))
        return getDocumentFile(docId, oldName).renameTo(file)

    }

    /**
     * A null or empty newPath targets each document's own directory; otherwise all documents are
     * moved into the single newPath directory.
     */
    fun migrateDocuments(newPath: String?, documents: MutableList<Document>) {
        val useInternalSdkDir = newPath.isNullOrEmpty()

        for (document in documents) {
            var (id, name) = document
            try {
                val currentFileDir = if (!useInternalSdkDir) File(newPath!!) else getDocumentDir(id)

                // If the name is already taken in the target, the document is first renamed in its
                // own directory to a unique `name (1).ext` variant, and the move then uses that
                // name.
                if (currentFileDir.resolve(name).exists()) {
                    val documentFile = File(name)
                    val fileExtension = documentFile.extension
                    val newName = getUniqueName("${documentFile.nameWithoutExtension} (1).${fileExtension}")
                    renameDocument(id, name, newName)
                    name = newName
                }
                currentFileDir.mkdirs()
                getDocumentFile(id, name).renameTo(currentFileDir.resolve(name))
            } catch (e: IOException) {
                logger.logException(e)
            }
        }
    }

    /**
     * Collects the .jpg and .pdf files one level inside each entry of documentsDir, and builds the
     * list again on every access.
     */
    val documentsFiles: MutableList<File>
        get() {

            val fileList = mutableListOf<File>()

            for (dir in documentsDir.listFiles()) {
                dir.listFiles { _, s -> s!!.endsWith(".jpg") || s.endsWith(".pdf") }.forEach {
                    fileList += it
                }

            }

            return fileList

        }

    companion object
}

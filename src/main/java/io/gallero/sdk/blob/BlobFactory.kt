/*
 * Maps a BlobType to the asset-to-local-file pairs that need copying, and checks whether a type is
 * bundled in the app assets; BlobManager uses these pairs when fetching.
 */
package io.gallero.sdk.blob

import android.content.res.AssetManager
import io.gallero.sdk.connectivity.BlobsStorage
import io.gallero.sdk.entity.Blob
import io.gallero.sdk.persistence.BlobStoreStrategy
import java.io.File
import java.io.IOException

class BlobFactory(
    private val blobStoreStrategy: BlobStoreStrategy,
    private val blobsStorage: BlobsStorage,
    private val assetManager: AssetManager
) {

    @Throws(IOException::class)
    fun getBlobsForType(blobType: BlobType): Collection<Blob> {
        val path = if (blobType === BlobType.OCR_BLOBS) {
            File(blobsStorage.ocrBlobsPath().toString()).path
        } else File("", blobType.filename).path
        val localPath = blobStoreStrategy.getLocalFileFor(blobType)
        // Folder types list the asset directory and pair each entry name with the same name under
        // the local folder; a null listing yields an empty set.
        return if (blobType.isFolder) {
            val localFolderBlobs = HashSet<Blob>()
            assetManager.list(path)?.forEach {
                val remotePath = File(path, it).path
                val localFile = File(localPath, it).path
                localFolderBlobs.add(Blob(localFile, remotePath))
            }
            localFolderBlobs
        } else {
            setOf(Blob(localPath.path, path))
        }
    }

    fun isAvailableInAssets(blobType: BlobType): Boolean {
        // Files are looked up by name in the asset root listing; any IOException reports false.
        try {
            return if (blobType.isFolder) {
                assetManager.list(blobType.filename)?.isNotEmpty() ?: false
            } else assetManager.list("")?.contains(blobType.filename) ?: false
        } catch (e: IOException) {
            return false
        }
    }

}

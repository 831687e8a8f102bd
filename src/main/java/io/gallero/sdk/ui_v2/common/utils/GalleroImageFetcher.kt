/*
 * Serves Coil image requests for a GalleroImageUri from a local file. The file is opened through
 * FileIOProcessor, and its stream is wrapped as a buffered okio source, labeled JPEG and read from
 * disk.
 */
package io.gallero.sdk.ui_v2.common.utils

import androidx.core.net.toFile
import coil.decode.DataSource
import coil.decode.ImageSource
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.request.Options
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import okio.buffer
import okio.source

class GalleroImageFetcher(
    private val imageUri: GalleroImageUri,
    private val fileIOProcessor: FileIOProcessor,
    private val options: Options,
): Fetcher {

    override suspend fun fetch(): FetchResult? {
        // androidx toFile accepts only file-scheme URIs and throws for any other scheme.
        val stream = fileIOProcessor.openFileInputStream(imageUri.uri.toFile())
        // A null stream makes fetch return null instead of a SourceResult.
        return stream?.let {
            SourceResult(
                source = ImageSource(stream.source().buffer(), options.context),
                mimeType = "image/jpeg",
                dataSource = DataSource.DISK,
            )
        }
    }
}

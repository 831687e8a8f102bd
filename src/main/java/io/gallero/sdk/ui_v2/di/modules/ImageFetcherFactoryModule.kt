package io.gallero.sdk.ui_v2.di.modules

import coil.fetch.Fetcher
import dagger.Module
import dagger.Provides
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.ui_v2.common.utils.GalleroImageFetcher
import io.gallero.sdk.ui_v2.common.utils.GalleroImageUri

/**
 * Lets the document screens load page images through the SDK's file input/output, which decrypts
 * encrypted page files.
 */
@Module
class ImageFetcherFactoryModule {

    @Provides
    fun bindImageFetcherFactory(fileIOProcessor: FileIOProcessor): Fetcher.Factory<GalleroImageUri> =
        Fetcher.Factory { data, options, _ -> GalleroImageFetcher(data, fileIOProcessor, options) }
}

/*
 * Hands out the Fetcher.Factory for GalleroImageUri through a Compose composition local, which a
 * caller must provide higher in the tree.
 */
package io.gallero.sdk.ui_v2.common.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.compositionLocalOf
import coil.fetch.Fetcher

val LocalImageFetcherFactory: ProvidableCompositionLocal<Fetcher.Factory<GalleroImageUri>> = compositionLocalOf {
    // When nothing is provided, reading the local fails at once with this error.
    error("No Fetcher.Factory<GalleroImageUri> provided")
}

@Composable
@ReadOnlyComposable
fun galleroImageFetcherFactory(): Fetcher.Factory<GalleroImageUri> {
    return LocalImageFetcherFactory.current
}

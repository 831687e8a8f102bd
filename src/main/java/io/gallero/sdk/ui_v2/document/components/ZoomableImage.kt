/*
 * Shows an image from a GalleroImageUri inside ZoomableLayout, sharing one ZoomableState with it.
 * The layout gets two lambdas: one chooses a target scale from the state's current scale, and the
 * other always returns Offset.Zero. Inside the layout, Coil's AsyncImage loads the uri through the
 * gallero fetcher factory and can be sized to maxSize.
 */
package io.gallero.sdk.ui_v2.document.components

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Precision
import io.gallero.sdk.ui_v2.common.utils.GalleroImageUri
import io.gallero.sdk.ui_v2.common.utils.galleroImageFetcherFactory
import io.gallero.sdk.ui_v2.document.screen.review.ZoomableLayout
import io.gallero.sdk.ui_v2.document.screen.review.ZoomableState
import io.gallero.sdk.ui_v2.document.screen.review.rememberZoomableState

/**
 * minScale and maxScale are the only two double-tap targets; the default state is built with
 * maxZoom 18f, which is set apart from maxScale.
 */
@Composable
fun ZoomableImage(
    modifier: Modifier = Modifier,
    uri: GalleroImageUri,
    state: ZoomableState = rememberZoomableState(maxZoom = 18f),
    minScale: Float,
    maxScale: Float,
    maxSize: Size? = null,
) {
    // Zoomed in past minScale: go back to minScale, otherwise zoom to maxScale
    val onDoubleTap = remember(minScale, state, maxScale) {
        {
            // With minScale 1f and maxScale 3f, a scale of 1.5f returns 1f, while exactly 1f
            // returns 3f because the check is strict.
            if (state.scale > minScale) minScale
            else maxScale
        }
    }

    // With no keys, remember keeps this same lambda instance across recompositions.
    val doubleTapOffset = remember { { Offset.Zero } }
    ZoomableLayout(
        state = state,
        modifier = modifier,
        doubleTapScale = onDoubleTap,
        doubleTapTransition = doubleTapOffset
    ) {
        // maxSize is in pixels and becomes dp at the current density, so 1080 px at density 2.625
        // gives about 411 dp. A null maxSize leaves the image unsized.
        val sizeModifier = Modifier.composed {
            if (maxSize != null)
                with(LocalDensity.current) {
                    Modifier.size(maxSize.width.toDp(), maxSize.height.toDp())
                }
            else Modifier
        }

        val context = LocalContext.current
        // The decode is capped at 4096 px per side, and INEXACT lets Coil return an image that
        // doesn't match that size exactly. The fetcher factory is registered for GalleroImageUri,
        // so data(uri) is loaded through it.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(uri)
                .fetcherFactory(
                    galleroImageFetcherFactory(),
                    GalleroImageUri::class.java
                )
                .size(4096)
                .precision(Precision.INEXACT)
                .build(),
            contentDescription = "",
            modifier = sizeModifier,
            contentScale = ContentScale.Fit
        )
    }
}

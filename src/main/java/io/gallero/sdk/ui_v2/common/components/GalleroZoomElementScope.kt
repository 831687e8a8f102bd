/*
 * Records where a shared zoom image sits in the window. Each layout pass stores its top-left
 * offset and size under pageId in the provided scope's mapOf. The entry is removed when the
 * modifier enters composition and when it leaves.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned

/**
 * Reading this with no provider above it throws.
 */
internal val LocalGalleroZoomElementScope = staticCompositionLocalOf<GalleroZoomScope> {
    error("No GalleroZoomElementScope provided")
}

@Composable
internal fun Modifier.sharedZoomImage(pageId: String): Modifier {
    val zoomElementScope = LocalGalleroZoomElementScope.current

    // Keyed on Unit, so it runs only on entering composition, not when pageId changes.
    DisposableEffect(key1 = Unit) {
        zoomElementScope.mapOf.remove(pageId)

        onDispose {
            zoomElementScope.mapOf.remove(pageId)
        }
    }

    return then(
        Modifier.onGloballyPositioned {
            val offset = Offset(it.boundsInWindow().left, it.boundsInWindow().top)
            val size = Size(it.boundsInWindow().width, it.boundsInWindow().height)
            zoomElementScope.mapOf[pageId] = offset to size
        }
    )
}

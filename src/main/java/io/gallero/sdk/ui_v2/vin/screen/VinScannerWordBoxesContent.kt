/*
 * Draws the VIN scanner's live word box overlay and a still bitmap over it. Each composition reads
 * the configured word box colours, builds a polygon styler that is kept across recompositions, and
 * passes the overlay the word boxes of each scanning result along with the camera frames. The
 * bitmap comes from a Compose State held by the caller, so the content recomposes when that state
 * changes. A full-size image fades in when a bitmap is set, and the image is removed when the
 * bitmap is cleared.
 */
package io.gallero.sdk.ui_v2.vin.screen

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.textpattern.components.PolygonStyle
import io.gallero.sdk.ui_v2.vin.components.GalleroVinWordboxOverlay
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration
import kotlinx.coroutines.flow.map

/**
 * The main content of the scanner: the word box overlay and the fading bitmap content.
 */
internal class VinScannerWordBoxesContent(
    private val config: VinScannerScreenConfiguration,
    private val viewModel: BaseVinViewModel,
    private val density: Density,
    private val bitmap: State<Bitmap?>,
) {

    /**
     * An operator, so an instance is called like a function: content().
     */
    @Composable
    operator fun invoke() {
        val wordBoxFillColor = config.wordBoxesFillColor.colorOrPalette()
        val wordBoxLineColor = config.wordBoxesLineColor.colorOrPalette()
        // Style is only rebuilt when the density or the colors change
        val polygonStyle = remember(density, wordBoxLineColor, wordBoxFillColor) {
            { it: PolygonStyle ->
                it.copy(
                    drawPolygon = config.shouldShowWordBoxes,
                    useFill = true,
                    strokeWidth = with(density) { 1.dp.toPx() },
                    strokeColor = wordBoxLineColor,
                    fillColor = wordBoxFillColor,
                    shouldDrawShadows = false,
                )
            }
        }
        // The overlay receives flows, not snapshots: each scanning result is narrowed to its word
        // boxes and sent alongside the frame flow.
        GalleroVinWordboxOverlay(
            wordBoxesFlow = viewModel.scanningResults.map { it.textResult.wordBoxes },
            frameFlow = viewModel.frameFlow,
            drawPolygon = config.shouldShowWordBoxes,
            getPolygonStyle = polygonStyle,
        )

        // Reading the State's value during composition subscribes this function, so setting or
        // clearing the bitmap recomposes it.
        val crops = bitmap.value
        val hasValue = crops != null

        AnimatedVisibility(
            visible = hasValue,
            enter = fadeIn(),
            exit = fadeOut(),
            modifier = Modifier.fillMaxSize(),
        ) {
            VinScannerBitmapContent(crops)
        }
    }
}

/**
 * The frozen camera frame shown while a scanned VIN is presented; nothing while there is none.
 */
@Composable
private fun VinScannerBitmapContent(bitmap: Bitmap?) {
    // A null bitmap emits no Image at all, so nothing is drawn.
    bitmap?.let {
        Image(
            bitmap = it.asImageBitmap(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
        )
    }
}

package io.gallero.sdk.ui_v2.textpattern.screen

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
import io.gallero.sdk.ui_v2.textpattern.components.GalleroTextPatternWordboxOverlay
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import kotlinx.coroutines.flow.map

@Composable
internal fun TextPatternWordBoxesContent(
    config: TextPatternScannerScreenConfiguration,
    viewModel: BaseTextPatternViewModel,
    density: Density,
    state: State<Bitmap?>
) {
    // Both resolved colors are remember keys below, so changing either rebuilds the style factory.
    val wordBoxFillColor = config.wordBoxesFillColor.colorOrPalette()
    val wordBoxLineColor = config.wordBoxesLineColor.colorOrPalette()

    // The style factory is only rebuilt when the density or the word box colors change.
    val styleFactory = remember(density, wordBoxLineColor, wordBoxFillColor) {
        { defaultStyle: PolygonStyle ->
            defaultStyle.copy(
                drawPolygon = config.shouldShowWordBoxes,
                useFill = true,
                strokeWidth = with(density) { 1.dp.toPx() },
                strokeColor = wordBoxLineColor,
                fillColor = wordBoxFillColor,
                shouldDrawShadows = false
            )
        }
    }

    GalleroTextPatternWordboxOverlay(
        wordBoxesFlow = viewModel.scanningResults.map { it.wordBoxes },
        frameFlow = viewModel.frameFlow,
        drawPolygon = config.shouldShowWordBoxes,
        getPolygonStyle = styleFactory
    )

    // Reading the state once means the visibility flag and the content below see the same
    // snapshot, and this composable recomposes whenever the bitmap changes.
    val value = state.value
    val lastBitmap = remember { arrayOfNulls<Bitmap>(1) }
    if (value != null) lastBitmap[0] = value
    // The bitmap is drawn after the overlay, so it covers the word boxes.
    AnimatedVisibility(
        visible = value != null,
        modifier = Modifier.fillMaxSize(),
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // During the fade-out the state is already null, so the last shown bitmap is passed here
        // while the exit animation runs.
        AnimatedBitmapContent(value ?: lastBitmap[0])
    }
}

/**
 * The frozen camera frame shown while a scanned text is presented; nothing while there is none.
 */
@Composable
private fun AnimatedBitmapContent(bitmap: Bitmap?) {
    bitmap?.let {
        Image(
            bitmap = it.asImageBitmap(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
        )
    }
}

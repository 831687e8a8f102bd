/*
 * Draws the extraction progress animation around the view finder rectangle, stroking its outline
 * only while the view model reports that the scanning polygon should be shown.
 */
package io.gallero.sdk.ui_v2.documentdata.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.FinderCorneredStyle
import io.gallero.sdk.ui_v2.common.FinderStrokedStyle
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration

@Composable
internal fun ScanningFinderProgress(
    viewModel: BaseDocumentDataExtractorViewModel,
    config: DocumentDataExtractorScreenConfiguration,
    finder: DpRect
) {
    // Collected as state so this composable recomposes each time the view model toggles the stroke
    // mask.
    val showScanningPolygon by viewModel.showScanningPolygon.collectAsState()

    // The when covers both finder styles, and remember has no keys, so the first corner radius is
    // kept even if the config changes later.
    val cornerRadius = remember {
        when (val style = config.viewFinder.style) {
            is FinderCorneredStyle -> style.cornerRadius
            is FinderStrokedStyle -> style.cornerRadius
        }
    }
    // The radius is enlarged by a fifth, so a 10 dp finder corner gives a 12 dp progress corner,
    // drawn with a fixed 4 dp stroke.
    ProgressAnimationLayout(
        configuration = config.extractionProgress,
        strokeMask = showScanningPolygon,
        rect = finder,
        strokeWidth = 4.dp,
        cornerRadius = cornerRadius.dp * 1.2f
    )
}

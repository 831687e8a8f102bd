/*
 * Draws the scanning progress animation around the finder rectangle. The view model's polygon
 * flow, starting at false, decides whether progress shows. The corner radius comes from whichever
 * finder style is configured.
 */
package io.gallero.sdk.ui_v2.check.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.ui_v2.common.FinderCorneredStyle
import io.gallero.sdk.ui_v2.common.FinderStrokedStyle

/** Component compute quad border radius according to styles and draws scanning progress */
internal class CheckScannerProgressContent(
    private val viewModel: BaseCheckScannerViewModel,
    private val config: CheckScannerScreenConfiguration
) {
    @Composable
    operator fun invoke(finder: DpRect) {
        var polygonAlreadyDrawn = viewModel.showScanningPolygon.collectAsState(false).value
        val finderScaleFactor = 1.2f
        // Both style kinds supply a cornerRadius. The value is remembered without keys, so it is
        // read once when this call enters composition.
        val cornerRadius = remember {
            when (val s = config.viewFinder.style) {
                is FinderStrokedStyle -> s.cornerRadius
                is FinderCorneredStyle -> s.cornerRadius
            }
        }
        // The radius is scaled by 1.2, so a configured radius of 10 becomes 12.dp. The stroke
        // width is fixed at 4.dp.
        ProgressAnimationLayout(
            configuration = config.scanningProgress,
            showProgress = polygonAlreadyDrawn,
            rect = finder,
            strokeWidth = 4.dp,
            cornerRadius = cornerRadius.toFloat().dp * finderScaleFactor
        )
    }
}

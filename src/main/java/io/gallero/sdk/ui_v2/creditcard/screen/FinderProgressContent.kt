/*
 * Draws the scanning-progress animation around the finder rectangle, turning its stroke on or off
 * from the view model's showScanningPolygon flow. Its corner radius comes from whichever finder
 * style the configuration holds, scaled by 1.2.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.FinderCorneredStyle
import io.gallero.sdk.ui_v2.common.FinderStrokedStyle
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration

internal class FinderProgressContent(
    private val viewModel: BaseCreditCardViewModel,
    private val config: CreditCardScannerScreenConfiguration
) : @Composable (DpRect) -> Unit {
    @Composable
    override fun invoke(dpFinderRect: DpRect) {
        // Starts as false until the flow emits, so the first frames draw without the stroke.
        val progressInfoList by viewModel.showScanningPolygon.collectAsState(false)

        // Computed once; the finder style is not expected to change while the screen is shown
        val cornerRadiusSize = remember {
            when (val style = config.viewFinder.style) {
                is FinderCorneredStyle -> style.cornerRadius
                is FinderStrokedStyle -> style.cornerRadius
            }
        }
        // Example: a finder corner radius of 10 gives 10 × 1.2 = 12 dp for the progress corners.
        val innerRadius = 1.2f

        ProgressAnimationLayout(
            configuration = config.scanningProgress,
            withStroke = progressInfoList,
            cardCornerRadius = dpFinderRect,
            dpStrokeWidth = 4.dp,
            dpCornerRadius = (cornerRadiusSize.toFloat() * innerRadius).dp
        )
    }
}

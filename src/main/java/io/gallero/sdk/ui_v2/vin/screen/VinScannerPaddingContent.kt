/*
 * Supplies the BoxWithConstraints scope that VinScannerBoxContent needs as its receiver. The
 * caller's modifier is applied to that box, and all other arguments pass straight through in the
 * same order.
 */
package io.gallero.sdk.ui_v2.vin.screen

import android.graphics.Bitmap
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration

@Composable
internal fun VinScannerPaddingContent(
    paddingValues: PaddingValues,
    modifier: Modifier,
    actionBarBottomPadding: MutableState<Dp>,
    bottomHintSize: MutableState<Dp>,
    config: VinScannerScreenConfiguration,
    cameraHintSize: MutableState<Dp>,
    viewModel: BaseVinViewModel,
    backgroundColor: Color,
    previewMode: Boolean,
    density: Density,
    bitmap: State<Bitmap?>,
) {
    BoxWithConstraints(modifier = modifier) {
        // Arguments are passed positionally, so their order must match the parameter order of
        // VinScannerBoxContent.
        VinScannerBoxContent(
            paddingValues,
            actionBarBottomPadding,
            bottomHintSize,
            config,
            cameraHintSize,
            viewModel,
            backgroundColor,
            previewMode,
            density,
            bitmap
        )
    }
}

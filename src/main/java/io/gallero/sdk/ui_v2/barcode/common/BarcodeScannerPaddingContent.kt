/*
 * Gives the scanner's camera content the space inside the scaffold's padding. It opens a
 * BoxWithConstraints there and passes every input, together with that box's scope, to
 * BarcodeScannerViewInternalLambda. No state is kept here: the bottom hint size, the result flow
 * and the bottom sheet state belong to the caller and are only passed through.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeUseCase
import io.gallero.sdk.ui_v2.common.components.BottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The scaffold's content for the padding it leaves: the camera box measured against the incoming
 * constraints. Every other input is forwarded unchanged.
 */
@Composable
internal fun BarcodeScannerPaddingContent(
    paddingValues: PaddingValues,
    bottomHintSize: MutableState<Dp>,
    configuration: BarcodeScannerScreenConfiguration,
    safeArea: Float,
    cornerRadius: Float,
    viewModel: BaseBarcodeViewModel,
    backgroundColor: Color,
    previewMode: Boolean,
    barcodesArResultHandler: BarcodeScannerFrameHandler.ResultHandler,
    useCase: BarcodeUseCase,
    scope: CoroutineScope,
    bottomSheetState: BottomSheetState,
    arOverlayEnabled: Boolean,
    scanningResultFlow: MutableSharedFlow<Pair<BarcodeScannerResult,
            FrameHandler.Frame>?>,
    density: Density,
) {
        // The box's scope carries the measured maximum width and height of the padded area, so the
        // callee can size the camera view against it.
        BoxWithConstraints {
            // Arguments are positional, and bottomHintSize comes before paddingValues, the reverse
            // of this function's parameter order, so any change must follow the callee's
            // signature. The final this is the BoxWithConstraintsScope.
            BarcodeScannerViewInternalLambda(
                bottomHintSize,
                paddingValues,
                configuration,
                safeArea,
                cornerRadius,
                viewModel,
                backgroundColor,
                previewMode,
                barcodesArResultHandler,
                useCase,
                scope,
                bottomSheetState,
                arOverlayEnabled,
                scanningResultFlow,
                density,
                this
            )
        }
}

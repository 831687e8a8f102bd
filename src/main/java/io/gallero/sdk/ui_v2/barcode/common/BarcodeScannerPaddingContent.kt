package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
 * Bundles the scanner box inputs so the caller can pass a content lambda that takes only the
 * padding. Every field is forwarded unchanged.
 */
internal class BarcodeScannerPaddingContent(
    private val bottomHintSize: MutableState<Dp>,
    private val configuration: BarcodeScannerScreenConfiguration,
    private val safeArea: Float,
    private val cornerRadius: Float,
    private val viewModel: BaseBarcodeViewModel,
    private val backgroundColor: Long,
    private val previewMode: Boolean,
    private val barcodesArResultHandler: BarcodeScannerFrameHandler.ResultHandler?,
    private val useCase: BarcodeUseCase,
    private val scope: CoroutineScope,
    private val bottomSheetState: BottomSheetState,
    private val arOverlayEnabled: Boolean,
    private val scanningResultFlow: MutableSharedFlow<Pair<BarcodeScannerResult,
            FrameHandler.Frame>?>,
    private val density: Density,
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // Wraps the content so it is measured against the incoming constraints.
        BoxWithConstraints {
            BarcodeScannerBoxContent(
                paddingValues,
                bottomHintSize,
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
                density
            )
        }
    }
}

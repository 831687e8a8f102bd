package io.gallero.sdk.ui_v2.mrz.screen

import android.content.Context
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
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration

/**
 * Wraps the screen's states, config and view model as a composable content slot taking
 * PaddingValues. The MutableState fields stay shared with the caller.
 */
private class MrzScannerViewInternalPaddingContent(
    private val actionBarBottomPadding: MutableState<Dp>,
    private val bottomHintSize: MutableState<Dp>,
    private val config: MrzScannerScreenConfiguration,
    private val topHintSize: MutableState<Dp>,
    private val viewModel: BaseMrzViewModel,
    private val backgroundColor: Color,
    private val previewMode: Boolean,
    private val context: Context,
    private val bitmap: State<Bitmap?>,
    private val density: Density,
) : @Composable (PaddingValues) -> Unit {

    @Composable
    @Suppress("MagicNumber", "FunctionName", "LongMethod")
    override fun invoke(paddingValues: PaddingValues) {
        // Forwards paddingValues unchanged. BoxWithConstraints exposes the available size limits
        // to the content.
        BoxWithConstraints(modifier = Modifier,
                content = mrzScannerBoxContent(
                        actionBarBottomPadding,
                        bottomHintSize,
                        paddingValues,
                        config,
                        topHintSize,
                        viewModel,
                        backgroundColor,
                        previewMode,
                        context,
                        bitmap,
                        density
                )
        )
    }
}

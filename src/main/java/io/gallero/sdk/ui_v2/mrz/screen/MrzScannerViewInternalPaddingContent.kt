/*
 * Builds the content slot of the MRZ scanner screen. scannerContent returns a composable lambda
 * that remembers a Dp state for the action bar's bottom padding on each composition, then hands it
 * and the caller's states to a private callable class. That class lays everything out inside
 * BoxWithConstraints and delegates the drawing to MrzScannerBoxContent. The same MutableState
 * objects the caller holds are passed through unchanged, so the caller and the box content share
 * them.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration

/**
 * Implements the composable function type directly so it can stand in wherever a (PaddingValues)
 * -> Unit slot is expected; scannerContent maps footerHeightDp to bottomHintSize,
 * viewfinderYOffset to topHintSize and noView to previewMode.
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

    /**
     * Runs with the scaffold's inner padding, which is forwarded unchanged rather than applied as
     * a modifier here.
     */
    @Composable
    @Suppress("MagicNumber", "FunctionName", "LongMethod")
    override fun invoke(paddingValues: PaddingValues) {
        // Arguments are positional, with paddingValues inserted third, so their order must follow
        // MrzScannerBoxContent's parameters; invoke(this) passes the BoxWithConstraintsScope,
        // giving the content access to the measured constraints.
        BoxWithConstraints(modifier = Modifier,
                content = { MrzScannerBoxContent(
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
                ).invoke(this) }
        )
    }
}

/**
 * The content slot of the MRZ screen's scaffold: the camera with its finder and hints. The action
 * bar's distance from the bottom is measured anew on each layout; [topBarHeightDp] is kept by the
 * caller for the top bar's height and is not read here.
 */
internal fun scannerContent(
    topBarHeightDp: MutableState<Dp>,
    footerHeightDp: MutableState<Dp>,
    config: MrzScannerScreenConfiguration,
    viewfinderYOffset: MutableState<Dp>,
    viewModel: BaseMrzViewModel,
    backgroundColor: Color,
    noView: Boolean,
    context: Context,
    bitmapState: State<Bitmap?>,
    density: Density,
): @Composable (PaddingValues) -> Unit = { paddingValues ->
    val actionBarBottomPadding = remember { mutableStateOf(0.dp) }
    MrzScannerViewInternalPaddingContent(
        actionBarBottomPadding = actionBarBottomPadding,
        bottomHintSize = footerHeightDp,
        config = config,
        topHintSize = viewfinderYOffset,
        viewModel = viewModel,
        backgroundColor = backgroundColor,
        previewMode = noView,
        context = context,
        bitmap = bitmapState,
        density = density,
    ).invoke(paddingValues)
}

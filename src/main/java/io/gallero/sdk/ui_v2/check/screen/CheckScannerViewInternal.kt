/*
 * Builds the Compose UI for the check scanner screen. The entry point reads the view model's
 * configuration once and installs a theme from its palette and localized strings. It then renders
 * the screen through checkScannerViewInternalContent. The helpers cover the rest: a rotating
 * progress glow drawn around the finder rectangle, size and padding math for the bottom hint and
 * the action bar, the action bar bound to view-model flows, the mapping from scanning state to
 * guidance text, and reflective extraction of localization strings into a map keyed by field name.
 */
package io.gallero.sdk.ui_v2.check.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times

import io.gallero.common.Result
import io.gallero.sdk.check.CheckMagneticInkStripScanningStatus
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenTextLocalization
import io.gallero.sdk.ui_v2.check.configuration.CheckScanningProgressConfiguration
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.components.GalleroCameraActionBar
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding
import io.gallero.sdk.ui_v2.common.theme.Localization
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.theme.localGalleroTheme
import io.gallero.sdk.ui_v2.common.utils.textValue

import java.util.LinkedHashMap

@Composable
fun CheckScannerViewInternal(
    modifier: Modifier = Modifier,
    showProgress: Boolean = true,
    onFailure: (Result.Failure) -> Unit = {},
    viewModel: BaseCheckScannerViewModel,
) {
    // remember has no keys, so the configuration is read once for as long as this call stays in
    // the composition. A later change to viewModel.configuration is not picked up.
    val configuration = remember { viewModel.configuration }
    // mappedStrings walks fields by reflection, so remember keeps it from running again on every
    // recomposition.
    val currentLocalizedStrings = remember { configuration.localization.mappedStrings() }
    // Descendants read palette and strings through localGalleroTheme. The content must therefore
    // be composed inside this block to see this configuration.
    CompositionLocalProvider(
        localGalleroTheme provides GalleroTheme(
            palette = configuration.palette,
            localization = Localization(localizedStrings = currentLocalizedStrings)
        ),
    ) {
        // The screen itself: camera, finder, hints, bars and dialogs.
        checkScannerViewInternalContent(
            viewModel = viewModel,
            modifier = modifier,
            config = configuration,
            enableBackNavigation = true,
            onCheckScannerClosed = onFailure,
        )()
    }
}

@Composable
internal fun ProgressAnimationLayout(
    configuration: CheckScanningProgressConfiguration,
    showProgress: Boolean,
    rect: DpRect,
    strokeWidth: Dp,
    cornerRadius: Dp
) {
    val infiniteTransition = rememberInfiniteTransition(label = "progress_infinite")
    // Goes from 0 to 1 at a linear rate over animationDuration milliseconds, then starts again.
    // With 2000 ms, 500 ms in gives 0.25, which later becomes a 90 degree rotation.
    val angle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = configuration.animationDuration,
                easing = LinearEasing,
                delayMillis = 0
            )
        ),
        label = "progress_float"
    )

    // A new Path is created on each recomposition. The draw block resets it before adding
    // segments, so redraws never stack outlines.
    val progressPath = Path()
    val circleColor = configuration.progressColor.colorOrPalette()

    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .blur(2.dp)
    ) {
        val size = size
        // Half the stroke width is added around rect so the stroke's inner edge lies on the rect
        // border. For a 4 dp stroke at density 2, that is 8 px wide and each side moves out 4 px.
        val polygonShift = strokeWidth.toPx() / 2
        val top = rect.top.toPx() - polygonShift
        val bottom = rect.bottom.toPx() + polygonShift
        val start = rect.left.toPx() - polygonShift
        val end = rect.right.toPx() + polygonShift
        val center = Offset((start + end) / 2, (top + bottom) / 2)
        // The sweep goes from transparent to circleColor around the frame's center. Once rotated,
        // this gives a bright head with a fading tail.
        val progressBrush = Brush.sweepGradient(
            listOf(Color.Transparent, circleColor),
            center
        )
        progressPath.apply {
            reset()
            moveTo(start, top)
            lineTo(end, top)
            lineTo(end, bottom)
            lineTo(start, bottom)
            lineTo(start, top)
            close()
        }

        // When showProgress is false, the canvas is only sized and the path built. Nothing is
        // drawn.
        if (showProgress) {
            val canvas = drawContext.canvas
            val layerPaint = Paint()
            try {
                // An offscreen layer confines the SrcIn blend below to pixels drawn inside this
                // layer: the stroke only, not the camera content underneath.
                canvas.saveLayer(Rect(0f, 0f, size.width, size.height), layerPaint)

                val cornerPathEffect = PathEffect.cornerPathEffect(cornerRadius.toPx())
                // The black stroke acts only as a mask. With SrcIn, the gradient shows just where
                // this stroke has coverage, so its color never appears.
                drawPath(
                    progressPath,
                    Color.Black,
                    style = Stroke(
                        width = strokeWidth.toPx(),
                        cap = StrokeCap.Round,
                        join = StrokeJoin.Miter,
                        pathEffect = cornerPathEffect
                    )
                )
                // Turns the 0..1 progress into degrees, for example 0.5 becomes 180.
                val degrees = angle * 360F
                val contentSize = drawContext.size
                // Saving before the rotate and restoring in finally keeps the rotation from
                // leaking into later drawing, even if drawing throws. The draw size is put back as
                // well.
                drawContext.canvas.save()
                try {
                    drawContext.transform.rotate(degrees, center)
                    // The radius is set to the full canvas width so the gradient disc spreads well
                    // past the frame around center. SrcIn then clips it to the stroke.
                    drawCircle(
                        brush = progressBrush,
                        radius = size.width,
                        blendMode = BlendMode.SrcIn,
                        center = center
                    )
                } finally {
                    drawContext.canvas.restore()
                    drawContext.size = contentSize
                }
            } finally {
                // Restoring the layer composites the masked gradient onto the canvas. The finally
                // makes sure the layer is closed even on an exception.
                canvas.restore()
            }
        }
    }
}

@Composable
internal fun calculateBottomHintMinSize(scope: BoxWithConstraintsScope): Dp {
    // Dividing Dp by Dp gives a plain aspect ratio, which scales the maximum size. For an 800 by
    // 400 portrait area, the ratio is 2, so the result is twice the maximum and gets clamped down
    // to the maximum.
    val result = scope.maxHeight / scope.maxWidth * Constants.Ui.bottomGuidanceMaxSize
    // Clamps the result into the range from min size to max size. A 400 by 800 landscape area
    // gives half the maximum, and that is raised to the minimum if smaller.
    return maxOf(Constants.Ui.bottomGuidanceMinSize, minOf(Constants.Ui.bottomGuidanceMaxSize, result))
}

@Composable
internal fun calculateActionBarBottomPadding(scope: BoxWithConstraintsScope): Dp {
    val actionBarOffset: Dp = 96.dp
    val maxBottomPadding: Dp = 16.dp
    // Only a strictly taller-than-wide area gets the 96 dp offset. Square and landscape areas use
    // 16 dp.
    val offset: Dp = if (scope.maxHeight > scope.maxWidth) actionBarOffset else maxBottomPadding
    val density = LocalDensity.current
    val bottomPadding = getSaveAreaPadding(bottom = true)
    // The offset is converted to pixels and back with the current density. The safe-area bottom
    // inset is added, so the padding clears system bars.
    return with(density) { offset.toPx().toDp() } + bottomPadding.calculateBottomPadding()
}

@Composable
internal fun CheckActionBar(
    modifier: Modifier = Modifier,
    configuration: CheckScannerScreenConfiguration,
    viewModel: BaseCheckScannerViewModel
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.height(Constants.Ui.actionBarHeight),
            contentAlignment = Alignment.TopStart
        ) {
            // Each flow is collected as Compose state, so the bar recomposes when flash, zoom or
            // camera module values change. Every bar action is forwarded to viewModel.onAction.
            GalleroCameraActionBar(
                config = configuration.actionBar,
                flashEnabled = viewModel.flashEnabled.collectAsState(),
                flashButtonEnabled = viewModel.flashButtonEnabled.collectAsState(),
                zoomState = viewModel.zoomFactorUi.collectAsState(),
                cameraModule = viewModel.cameraModule.collectAsState(),
            ) {
                viewModel.onAction(it)
            }
        }
    }
}

@Composable
internal fun getUserGuidanceString(
    state: BaseCheckScannerViewModel.CheckScanningState,
    configuration: CheckScannerScreenConfiguration
): String? {
    // The when checks the state's type. Any state type not listed gets null, so callers must
    // handle a missing guidance text.
    return when (state) {
        is BaseCheckScannerViewModel.CheckScanningState.Initial -> {
            // Before scanning starts, the general title is shown instead of a per-status title.
            configuration.scanStatusUserGuidance.title.text.textValue()
        }
        is BaseCheckScannerViewModel.CheckScanningState.Scanning -> {
            // Detection problems take priority over the strip status. Scanning with
            // OK_BUT_TOO_DARK and strip SUCCESS still shows the too-dark text.
            when (state.detectionStatus) {
                DocumentDetectionStatus.OK_BUT_TOO_SMALL
                    -> configuration.scanStatusUserGuidance.statesTitles.tooSmall.textValue()
                DocumentDetectionStatus.OK_BUT_BAD_ANGLES
                    -> configuration.scanStatusUserGuidance.statesTitles.badPerspective.textValue()
                DocumentDetectionStatus.OK_BUT_TOO_DARK
                    -> configuration.scanStatusUserGuidance.statesTitles.tooDark.textValue()
                else -> when (state.cardStatus) {
                    // Reached for any other detection status. The magnetic ink strip status then
                    // picks the text, and SUCCESS and INCOMPLETE share the scanning-progress text.
                    CheckMagneticInkStripScanningStatus.ERROR_NOTHING_FOUND
                    -> configuration.scanStatusUserGuidance.statesTitles.noCheckFound.textValue()
                    CheckMagneticInkStripScanningStatus.SUCCESS
                    -> configuration.scanStatusUserGuidance.statesTitles.scanningProgress.textValue()
                    CheckMagneticInkStripScanningStatus.INCOMPLETE
                    -> configuration.scanStatusUserGuidance.statesTitles.scanningProgress.textValue()
                }
            }
        }
        is BaseCheckScannerViewModel.CheckScanningState.Capturing -> {
            // Capturing and Processing both keep showing the scanning-progress text, so the hint
            // does not change while the result is produced.
            configuration.scanStatusUserGuidance.statesTitles.scanningProgress.textValue()
        }
        is BaseCheckScannerViewModel.CheckScanningState.Processing -> {
            configuration.scanStatusUserGuidance.statesTitles.scanningProgress.textValue()
        }
        // if some new state appears
        else -> null
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewSingleMode() {
    // Uses the default configuration and a stub view model carrying an error result, so the
    // preview renders without a camera.
    val config = CheckScannerScreenConfiguration()
    CheckScannerViewInternal(
        viewModel = StubCheckScannerViewModel(config, resultValue = Result.UnknownError(message = "Stub"))
    )
}

/**
 * The map is keyed by the JVM field names of CheckScannerScreenTextLocalization. Key order follows
 * whatever order declaredFields returns, and the LinkedHashMap keeps that order.
 */
fun CheckScannerScreenTextLocalization.mappedStrings(): Map<String, String> {
    val map = LinkedHashMap<String, String>()
    CheckScannerScreenTextLocalization::class.java.declaredFields.forEach { field ->
        field.isAccessible = true
        // Only fields whose declared type is exactly String are read. All other fields are
        // skipped. A String field holding null makes the cast throw.
        if (field.type == String::class.java) {
            map.put(field.name, field.get(this@mappedStrings) as String)
        }
        // Accessibility is switched back off after each read, so the override lasts only for that
        // field.
        field.isAccessible = false
    }
    return map
}

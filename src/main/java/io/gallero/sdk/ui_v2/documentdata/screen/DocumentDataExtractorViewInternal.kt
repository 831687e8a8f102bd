/*
 * Compose building blocks for the document data extraction screen: an animated glow that runs
 * around a document outline, the camera action bar bound to view-model state, guidance text chosen
 * from the detection state, layout helpers for bottom padding and hint size, and the public entry
 * point with a preview. The entry point reads the model's configuration once, turns its text
 * localization into a name-to-string map by reflection, installs both in a GalleroTheme through
 * LocalGalleroTheme, and hands the model to the screen content. All other pieces read their
 * settings from the same screen configuration object.
 */
package io.gallero.sdk.ui_v2.documentdata.screen

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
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
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.withSaveLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp

import io.gallero.common.Result
import io.gallero.sdk.documentdata.DocumentDataExtractionResult
import io.gallero.sdk.documentdata.DocumentDataExtractor
import io.gallero.sdk.documentdata.DocumentDataExtractorConfiguration
import io.gallero.sdk.documentdata.DocumentVerificationReport
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.components.GalleroCameraActionBar
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding
import io.gallero.sdk.ui_v2.common.theme.Localization
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractionProgressConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenTextLocalization

/**
 * Draws a blurred rectangle outline around rect, with a bright segment that circles it endlessly:
 * the outline is drawn as a mask in an offscreen layer and a rotating sweep gradient is kept only
 * where the mask is. When strokeMask is false the Canvas draws nothing.
 */
@Composable
internal fun ProgressAnimationLayout(
    configuration: DocumentDataExtractionProgressConfiguration,
    strokeMask: Boolean,
    rect: DpRect,
    strokeWidth: Dp,
    cornerRadius: Dp
) {

    val infiniteTransition = rememberInfiniteTransition(label = "progress_infinite")
    // Runs linearly from 0 to 1 over configuration.animationDuration milliseconds and then
    // restarts, so one pass equals one full turn of the glow.
    val progress by infiniteTransition.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(
            tween(configuration.animationDuration, easing = LinearEasing)
        ),
        label = "progress_float"
    )

    // The path is not remembered, so it is rebuilt on every recomposition; the reset in the draw
    // block keeps repeated draws from adding segments to it.
    val path = Path()

    val density = LocalDensity.current

    val arcColor = configuration.progressColor.colorOrPalette()

    Canvas(modifier = Modifier
        .fillMaxSize()
        .blur(2.dp)) {
        val strokeWidthPx = strokeWidth.toPx()
        val canvasWidth = size.width
        val canvasHeight = size.height
        // The animation should go a little outside of the document area,
        // so the stroke position is calculated as if it was drawn with
        // 50% of the stroke to the outside
        val halfStrokeWidth = strokeWidthPx / 2

        // Example: a top edge at 100dp with density 2 is 200px; with a 4dp stroke (8px, half 4px)
        // the line is drawn at 196px, so half the stroke lies outside the document.
        val yTop = rect.top.toPx() - halfStrokeWidth
        val yBottom = rect.bottom.toPx() + halfStrokeWidth

        val xLeft = rect.left.toPx() - halfStrokeWidth
        val xRight = rect.right.toPx() + halfStrokeWidth

        // The expansion is equal on all sides, so this is also the center of rect and the pivot
        // for the rotation.
        val center = Offset(
            x = (xLeft + xRight) / 2,
            y = (yTop + yBottom) / 2,
        )

        // Color runs from transparent to arcColor around the center, which gives the moving
        // segment a fading tail behind its bright edge.
        val sweep =
            Brush.sweepGradient(
                listOf(
                    Color.Transparent,
                    arcColor
                ), center
            )

        // The path has sharp corners; they are rounded only by the cornerPathEffect in the stroke
        // style below.
        with(path) {
            reset()
            moveTo(xLeft, yTop)
            lineTo(xRight, yTop)
            lineTo(xRight, yBottom)
            lineTo(xLeft, yBottom)
            lineTo(xLeft, yTop)
            close()
        }

        if (strokeMask) {
            // The save layer isolates the mask: inside it the only existing pixels are the stroke,
            // so the SrcIn circle shows through the stroke and nowhere else on the screen.
            drawIntoCanvas { canvas ->
                canvas.withSaveLayer(
                    Rect(0f, 0f, canvasWidth, canvasHeight),
                    Paint()
                ) {
                    // The corner radius is turned into pixels with the composition's density,
                    // captured before the Canvas block.
                    val strokePath = Stroke(
                        width = strokeWidthPx,
                        cap = StrokeCap.Round,
                        pathEffect = PathEffect.cornerPathEffect(with(density) { cornerRadius.toPx() })
                    )

                    //Draw the path which will be the stroke
                    drawPath(
                        path = path,
                        color = Color.Black,
                        style = strokePath
                    )

                    // Rotation angle follows the animation progress
                    val degrees = progress * 360f
                    // Rotating from the center
                    rotate(degrees, center) {
                        // This is where we 'fill' the progress path
                        drawCircle(
                            brush = sweep,
                            radius = canvasWidth,
                            center = center,
                            blendMode = BlendMode.SrcIn
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows the camera action bar at a fixed height. The flash, flash button, zoom and camera module
 * flows are collected as State and passed on as State objects, and every button event is forwarded
 * to model.onAction.
 */
@Composable
internal fun DocumentExtractorActionBar(
    modifier: Modifier = Modifier,
    configuration: DocumentDataExtractorScreenConfiguration,
    model: BaseDocumentDataExtractorViewModel
) {
    Column(
        modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(modifier = Modifier.height(Constants.Ui.actionBarHeight)) {
            val actionBar = configuration.actionBar
            val flashEnabled = model.flashEnabled.collectAsState()
            val flashButtonEnabled = model.flashButtonEnabled.collectAsState()
            val zoomFactor = model.zoomFactorUi.collectAsState()
            val cameraModule = model.cameraModule.collectAsState()
            GalleroCameraActionBar(
                config = actionBar,
                flashEnabled = flashEnabled,
                cameraModule = cameraModule,
                flashButtonEnabled = flashButtonEnabled,
                zoomState = zoomFactor,
                onAction = {
                    model.onAction(it)
                }
            )
        }
    }
}

/**
 * Maps the extraction state to a guidance title. Initial and ERROR_NOTHING_DETECTED both give the
 * noDocumentFound text; too small, bad angles and too dark give their own texts; any other status
 * while Scanning gives scanningProgress. Every other state returns null, so no guidance text is
 * produced.
 */
@Composable
internal fun getUserGuidanceString(
    state: DocumentExtractionState,
    configuration: DocumentDataExtractorScreenConfiguration
): String? {
    return when (state) {
        is DocumentExtractionState.Initial -> configuration.scanStatusUserGuidance.statesTitles.noDocumentFound.textValue()

        is DocumentExtractionState.Scanning -> when (state.detectionStatus) {
            DocumentDetectionStatus.OK_BUT_TOO_SMALL -> configuration.scanStatusUserGuidance.statesTitles.tooSmall.textValue()
            DocumentDetectionStatus.OK_BUT_BAD_ANGLES -> configuration.scanStatusUserGuidance.statesTitles.badPerspective.textValue()
            DocumentDetectionStatus.OK_BUT_TOO_DARK -> configuration.scanStatusUserGuidance.statesTitles.tooDark.textValue()
            DocumentDetectionStatus.ERROR_NOTHING_DETECTED -> configuration.scanStatusUserGuidance.statesTitles.noDocumentFound.textValue()
            else -> configuration.scanStatusUserGuidance.statesTitles.scanningProgress.textValue()
        }

        else -> null
    }
}

/**
 * Bottom padding for the action bar: 96dp when the box is taller than wide, otherwise 16dp, plus
 * the bottom safe-area padding. Example: portrait with a 24dp bottom inset gives 120dp.
 */
@Composable
internal fun BoxWithConstraintsScope.calculateActionBarBottomPadding(): Dp {
    return (if (maxHeight > maxWidth) {
        96.dp // to have some space between snapping button and action bar elements from camera controller
    } else {
        16.dp
    }).let {
        with(LocalDensity.current) {
            it.toPx().toDp()
        }
    } + getSaveAreaPadding(
        bottom = true
    )
        .calculateBottomPadding()
}

/**
 * The hint size grows with the aspect ratio maxHeight / maxWidth and is clamped between
 * bottomGuidanceMinSize and bottomGuidanceMaxSize. Example: 800dp by 400dp gives a coefficient of
 * 2, so the product exceeds the maximum and the result is the maximum; 400dp by 800dp gives 0.5,
 * half the maximum, but never less than the minimum.
 */
@Composable
@ReadOnlyComposable
internal fun BoxWithConstraintsScope.calculateBottomHintMinSize(): Dp {
    return Constants.Ui.bottomGuidanceMaxSize.let { maxBottomSize ->
        // guidance message height scales with [BoxWithConstraintsScope.maxHeight / BoxWithConstraintsScope.maxWidth]
        // moving from [Constants.Ui.bottomGuidanceMinSize] to [Constants.Ui.bottomGuidanceMaxSize]
        val coefficient = this.maxHeight / this.maxWidth
        maxOf(
            Constants.Ui.bottomGuidanceMinSize,
            minOf(Constants.Ui.bottomGuidanceMaxSize, maxBottomSize * coefficient)
        )
    }
}

/**
 * Public entry-point of Document data extraction UI
 * @param onFailure Optional callback to react on non-fatal errors, receiving a
 * [gallero SDK result][io.gallero.common.Result] failure object
 */
@Composable
public fun DocumentDataExtractorViewInternal(
    modifier: Modifier = Modifier,
    strokeMask: Boolean = true,
    onFailure: (Result.Failure) -> Unit = {},
    model: BaseDocumentDataExtractorViewModel
) {
    // Remembered without keys, so a configuration set on the model after the first composition is
    // not picked up by this composable.
    val configuration = remember {
        model.configuration
    }

    val mappedLocalizationString = remember {
        configuration.localization.mappedStrings()
    }

    // Everything below reads its palette and localized strings from this theme, which is built
    // from the one remembered configuration.
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(
            palette = configuration.palette,
            localization = Localization(mappedLocalizationString)
        )
    ) {
        // Back navigation is always on here, and onFailure is used as the callback for when the
        // screen is closed.
        DocumentDataExtractorViewInternalContent(
            modifier = modifier,
            viewModel = model,
            config = configuration,
            enableBackNavigation = true,
            onDocumentDataExtractorClosed = onFailure
        )
    }
}

/**
 * This helper converts the [DocumentDataExtractorScreenTextLocalization] to a [Map] object
 * keyed by the names of its [String] fields.
 */
public fun DocumentDataExtractorScreenTextLocalization.mappedStrings(): Map<String, String> {
    return mutableMapOf<String, String>().also { map ->

        DocumentDataExtractorScreenTextLocalization::class.java.declaredFields.forEach { field ->
            //As we declared all elements as private, we need to change them to be accessible
            field.isAccessible = true
            // Fields of any other type are skipped, though their accessibility is still toggled.
            if (field.type == String::class.java) {
                map[field.name] = field.get(this) as String
            }
            //Afterwards restore the original accessibility
            field.isAccessible = false
        }
    }
}

/**
 * Preview with default configuration and an extractor stub: setting a configuration succeeds,
 * while run and verifyDocument always return UnknownError, so the preview never shows an
 * extraction result.
 */
@Preview
@Composable
public fun PreviewSingleMode() {

    val configuration = DocumentDataExtractorScreenConfiguration()
    DocumentDataExtractorViewInternal(
        model = StubDocumentDataExtractorViewModel(
            configuration = configuration,
            cardScanner = object : DocumentDataExtractor {
                override fun copyCurrentConfiguration(): DocumentDataExtractorConfiguration {
                    return DocumentDataExtractorConfiguration(configurations = emptyList())
                }

                override fun setConfiguration(configuration: DocumentDataExtractorConfiguration): Result<Unit> {
                    return Result.Success(Unit)
                }

                override fun run(image: ImageRef): Result<DocumentDataExtractionResult> {
                    return Result.UnknownError("Stub implementation, no actual extraction performed")
                }

                override fun verifyDocument(documentParts: List<GenericDocument>): Result<DocumentVerificationReport> {
                    return Result.UnknownError("Stub implementation, no actual extraction performed")
                }

                override fun clearResult() {
                    // Nothing needs clear for stub
                }
            }
        )
    )
}

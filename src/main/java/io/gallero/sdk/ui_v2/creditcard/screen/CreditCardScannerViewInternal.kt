/*
 * Composables and helpers for the card scanner screen. The entry point reads the configuration
 * from the view model, turns the text localization into a map of field name to string, and
 * provides a theme built from both to the inner content. The helpers work out paddings and
 * guidance sizes from the box constraints, pick a guidance string for the scanning state, draw an
 * animated outline around the card rectangle, and connect the camera action bar to the view
 * model's state flows and action handler.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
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
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.withSaveLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import io.gallero.common.Result
import io.gallero.sdk.creditcard.CreditCardScanningStatus
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.components.GalleroCameraActionBar
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.Localization
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenTextLocalization
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScanningProgressConfiguration
import io.gallero.sdk.ui_v2.creditcard.screen.BaseCreditCardViewModel.CreditCardScanningState

/**
 * Public entry point; wraps the content in a theme provider so the inner content can read the
 * palette and the localized strings.
 */
@Composable
fun CreditCardScannerViewInternal(
    modifier: Modifier = Modifier,
    showStroke: Boolean = true,
    onError: (Result.Failure) -> Unit = {},
    viewModel: BaseCreditCardViewModel,
) {
    // remember has no keys, so the configuration is read once for this call site; a different
    // viewModel passed on recomposition does not refresh it.
    val config = remember { viewModel.configuration }

    // Reflection over the localization runs once for the same reason, not on every recomposition.
    val strings = remember { config.localization.mappedStrings() }

    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(config.palette, localization = Localization(strings))
    ) {
        // Back navigation is always enabled, and the onError callback is what the content calls
        // when the scanner closes.
        CreditCardScannerViewInternalContent(
            viewModel = viewModel,
            modifier = modifier,
            config = config,
            enableBackNavigation = true,
            onCreditCardScannerClosed = onError
        ).Content()
    }
}

/**
 * Gives the action bar's bottom offset: a fixed gap that depends on orientation, plus the bottom
 * safe-area inset.
 */
@Composable
internal fun BoxWithConstraintsScope.calculateActionBarBottomPadding(): Dp {
    // Portrait constraints (height greater than width) get 96dp; square or landscape constraints
    // get 16dp.
    val tabletPaddings = if (maxHeight > maxWidth) 96.dp else 16.dp
    val deltaPadding = with(LocalDensity.current) { tabletPaddings.toPx().toDp() }
    return deltaPadding + getSaveAreaPadding(bottom = true).calculateBottomPadding()
}

/**
 * Scales the guidance maximum size by the height-to-width ratio, then clamps it between the
 * minimum and maximum constants.
 */
@Composable
internal fun BoxWithConstraintsScope.calculateBottomHintMinSize(): Dp {
    // Example: a ratio of 2 doubles the maximum, so minOf returns the maximum itself. A ratio of
    // 0.5 halves it, and maxOf keeps the result from going below the minimum.
    return maxOf(
        Constants.Ui.bottomGuidanceMinSize,
        minOf(
            Constants.Ui.bottomGuidanceMaxSize,
            Constants.Ui.bottomGuidanceMaxSize * (maxHeight / maxWidth),
        ),
    )
}

/**
 * Maps the scanning state to a guidance text. States other than Initial and Scanning yield null.
 */
@Composable
internal fun getUserGuidanceString(
    state: CreditCardScanningState,
    configuration: CreditCardScannerScreenConfiguration,
): String? =
    when (state) {
        is CreditCardScanningState.Initial -> configuration.scanStatusUserGuidance.title.text.textValue()
        is CreditCardScanningState.Scanning -> when (state.detectionStatus) {
            // Detection problems (too small, bad angle, too dark) are checked before the card
            // status, so they override it.
            DocumentDetectionStatus.OK_BUT_TOO_SMALL -> configuration.scanStatusUserGuidance.statesTitles.tooSmall.textValue()
            DocumentDetectionStatus.OK_BUT_BAD_ANGLES -> configuration.scanStatusUserGuidance.statesTitles.badPerspective.textValue()
            DocumentDetectionStatus.OK_BUT_TOO_DARK -> configuration.scanStatusUserGuidance.statesTitles.tooDark.textValue()
            else -> when (state.cardStatus) {
                CreditCardScanningStatus.ERROR_NOTHING_FOUND -> configuration.scanStatusUserGuidance.statesTitles.noCardFound.textValue()
                // Success and incomplete both show the scanning-progress text.
                CreditCardScanningStatus.SUCCESS,
                CreditCardScanningStatus.INCOMPLETE -> configuration.scanStatusUserGuidance.statesTitles.scanningProgress.textValue()
            }
        }
        else -> null
    }

/**
 * Centres the animated example card in the full available space, inset 16dp horizontally and 8dp
 * vertically.
 */
@Composable
internal fun CreditCardExampleLayout() {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        CreditCardAnimatedCard()
    }
}

/**
 * Draws a rounded outline around the card rectangle, with a gradient that sweeps around it
 * endlessly.
 */
@Composable
internal fun ProgressAnimationLayout(
    configuration: CreditCardScanningProgressConfiguration,
    withStroke: Boolean,
    cardCornerRadius: DpRect,
    dpStrokeWidth: Dp,
    dpCornerRadius: Dp,
) {
    val infiniteTransition = rememberInfiniteTransition(label = "progress_infinite")

    // Runs linearly from 0 to 1 over animationDuration milliseconds, then starts again from 0.
    val infiniteTransitionProgress by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = configuration.animationDuration,
                easing = LinearEasing,
            ),
        ),
        label = "progress_float",
    )

    // Created on each composition; the draw block resets it before each use, so shapes from
    // earlier frames do not build up.
    val path = Path()

    val density = LocalDensity.current
    val progressColor = configuration.progressColor.colorOrPalette()

    // The 2dp blur softens the edges of the drawn outline.
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .blur(2.dp),
    ) {
        val strokeWidth = dpStrokeWidth.toPx()

        val canvasSize = this.size

        // Each edge moves outward by half the stroke width, so the stroke's inner edge lies on the
        // card edge. For example, a 4px stroke turns top 100 into 98 and bottom 300 into 302.
        val bottom = cardCornerRadius.bottom.toPx() + strokeWidth / 2
        val top = cardCornerRadius.top.toPx() - strokeWidth / 2
        val right = cardCornerRadius.right.toPx() + strokeWidth / 2
        val left = cardCornerRadius.left.toPx() - strokeWidth / 2
        // The rectangle's centre serves as the pivot both for the sweep gradient and for its
        // rotation.
        val shadowCenter = Offset(x = (left + right) / 2f, y = (top + bottom) / 2f)

        // The colour goes from transparent to the progress colour around the centre, which gives
        // the moving highlight a fading tail.
        val shader = Brush.sweepGradient(
            colors = listOf(
                Color.Transparent,
                progressColor,
            ),
            center = shadowCenter,
        )

        // A closed rectangle; the corner path effect below rounds its corners when it is stroked.
        path.reset()

        path.moveTo(left, top)
        path.lineTo(right, top)
        path.lineTo(right, bottom)
        path.lineTo(left, bottom)
        path.lineTo(left, top)
        path.close()

        // With withStroke false, the canvas stays empty.
        if (withStroke) {
            // The save layer isolates the stroke, so the SrcIn blend below combines only with this
            // stroke and not with content already on screen.
            drawIntoCanvas { canvas ->
                canvas.withSaveLayer(
                    Rect(offset = Offset.Zero, size = canvasSize),
                    Paint(),
                ) {
                    // The black stroke acts purely as a mask. SrcIn keeps the gradient's colour
                    // only where this stroke has alpha.
                    drawPath(
                        path = path,
                        color = Color.Black,
                        style = Stroke(
                            width = strokeWidth,
                            cap = StrokeCap.Round,
                            pathEffect = PathEffect.cornerPathEffect(dpCornerRadius.toPx()),
                        ),
                    )

                    // Example: progress 0.25 gives 90 degrees, so one full turn takes one
                    // animation cycle.
                    val infiniteTransitionRotation = infiniteTransitionProgress * 360f

                    // The rotating gradient is kept only where the stroke was drawn (SrcIn).
                    withTransform(
                        transformBlock = {
                            rotate(
                                degrees = infiniteTransitionRotation,
                                pivot = shadowCenter,
                            )
                        },
                        drawBlock = {
                            drawCircle(
                                radius = canvasSize.width,
                                center = shadowCenter,
                                brush = shader,
                                blendMode = BlendMode.SrcIn,
                            )
                        },
                    )
                }
            }
        }
    }
}

/**
 * Places the camera action bar at a fixed height and feeds it the view model's flash, zoom and
 * camera-module state.
 */
@Composable
internal fun CreditCardActionBar(
    modifier: Modifier = Modifier,
    configuration: CreditCardScannerScreenConfiguration,
    viewModel: BaseCreditCardViewModel,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .height(Constants.Ui.actionBarHeight),
            contentAlignment = Alignment.TopStart,
        ) {
            val actionBar = configuration.actionBar

            // collectAsState returns State holders, which are passed as they are so the action bar
            // reads current values itself.
            val flashEnabled = viewModel.flashEnabled.collectAsState()
            val flashButtonEnabled = viewModel.flashButtonEnabled.collectAsState()
            val zoomFactorUi = viewModel.zoomFactorUi.collectAsState()
            val cameraModule = viewModel.cameraModule.collectAsState()
            GalleroCameraActionBar(
                config = actionBar,
                flashEnabled = flashEnabled,
                cameraModule = cameraModule,
                flashButtonEnabled = flashButtonEnabled,
                zoomState = zoomFactorUi,
                onAction = { viewModel.onAction(it) },
            )
        }
    }
}

/**
 * Design-time preview using the default configuration.
 */
@Preview
@Composable
private fun PreviewSingleMode() {
    val configuration = CreditCardScannerScreenConfiguration()

    // The stub view model gets an UnknownError result in place of a card scanner.
    CreditCardScannerViewInternal(
        viewModel = StubCreditCardViewModel(
            configuration = configuration,
            cardScannerWrapper = Result.UnknownError("Stub")
        ),
    )
}

// Maps every String field of the localization to its field name.
private fun CreditCardScannerScreenTextLocalization.mappedStrings(): Map<String, String> =
    mutableMapOf<String, String>().apply {
        // Java reflection lists every field declared in the class, including private backing
        // fields. Only fields of type String become entries, keyed by the field name, which is
        // unique within the class.
        CreditCardScannerScreenTextLocalization::class.java.declaredFields.forEach { field ->
            field.isAccessible = true
            if (field.type == String::class.java) {
                put(
                    key = field.name,
                    value = field.get(this@mappedStrings) as String,
                )
            }
            // Accessibility is switched back off after each field is read.
            field.isAccessible = false
        }
    }

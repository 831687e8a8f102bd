/*
 * Draws a live document-detection polygon over the camera preview and animates it between results.
 * Each result on resultFlow has its normalized corners reordered by frame rotation, mirrored for a
 * non-mirrored front camera and sorted clockwise. initPolygon then converts them to view
 * coordinates and hands them to one spring per coordinate. A ValueAnimator ticking at the display
 * refresh rate rebuilds a Path from element.points on every frame and stores it in Compose state,
 * which redraws the Canvas. Frame metadata lives in local variables that frameProcessing writes
 * and the result handler reads through shared closures, and extensions draw below and above the
 * polygon.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.PointF
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.core.graphics.ColorUtils
import androidx.dynamicanimation.animation.SpringAnimation
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui_v2.common.components.PolyPointWrapper
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.util.isDefault
import io.gallero.sdk.util.view.PolygonViewHelper
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Alpha of the default fill, so the filled area stays half transparent over the preview.
 */
private const val defaultFillPaintAlpha = 0.5f
/**
 * Base style passed to getOkPolygonStyle and getNotOkPolygonStyle on every result; its fill is
 * white at defaultFillPaintAlpha.
 */
internal val defaultPolyStyle = PolygonStyle(
    true,
    true,
    0f,
    2f,
    Color.White,
    Color.White.copy(alpha = defaultFillPaintAlpha),
    true,
    null
)
/**
 * isPolygonOk picks between the ok and not-ok style for each result, and by default only
 * DocumentDetectionStatus.OK highlights. With drawPolygon false, the overlay still tracks results
 * but the Canvas draws nothing, not even extensions.
 */
@Composable
fun GalleroPolygonArOverlay(
    resultFlow: SharedFlow<DocumentDetectionResult?>,
    frameFlow: SharedFlow<FrameHandler.Frame>,
    drawPolygon: Boolean = true,
    isPolygonOk: (DocumentDetectionStatus) -> Boolean = {
        it == DocumentDetectionStatus.OK
    },
    getOkPolygonStyle: (PolygonStyle) -> PolygonStyle = { it },
    getNotOkPolygonStyle: (PolygonStyle) -> PolygonStyle = { it },
    polygonOverlayExtension: List<PolygonOverlayExtension> = emptyList()
) {
    val style = remember { defaultPolyStyle }
    // Created once per composition lifetime. Each SpringAnimation drives the coordinate at its
    // index and is built with that entry of animationPoints as its final position, so the animator
    // count equals the length of animationPoints.
    val element = remember {
        PolygonElement(style).apply {
            if (animators.isEmpty()) {
                animators = animationPoints.asSequence().mapIndexed { index, point ->
                    SpringAnimation(this, PolyPointWrapper(index), point).apply {
                        // Stiffness 300 with damping 0.9 gives a quick move with only slight
                        // overshoot.
                        spring.stiffness = 300f
                        spring.dampingRatio = 0.9f
                    }
                }.toList()
            }
        }
    }
    // Each tick stores a new Path object, so the state changes and the Canvas that reads it
    // redraws.
    val state = remember { mutableStateOf(Path()) }
    val helper = remember { PolygonViewHelper() }
    val view = LocalView.current
    // Used only as a per-frame ticker: it runs from 0 to refreshRate over one second and restarts
    // forever, so the update listener fires on each animation frame. Before the view is attached
    // to a display, 60 is assumed.
    val animator = remember {
        val display = view.display
        val refreshRate = if (display != null) display.refreshRate.toInt() else 60
        ValueAnimator.ofInt(refreshRate).apply {
            this.duration = 1000L
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                polygonOverlayExtension.forEach { extension ->
                    extension.updatePolygon(element.points)
                }
                // Extensions see the same points before the path is rebuilt, so they stay in step
                // with the drawn polygon.
                state.value = updatePath(element.points)
            }
        }
    }
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        val width = with(LocalDensity.current) { maxWidth.toPx().toInt() }
        val height = with(LocalDensity.current) { maxHeight.toPx().toInt() }
        // Keeps the helper's layout equal to the box size in pixels, which polygonToPoints uses to
        // map normalized points to view space.
        helper.setLayout(0, 0, width, height)
        // These are plain local variables, not Compose state: the frameProcessing callbacks and
        // the result handler close over the same variables, so writes from one are seen by the
        // other without recomposition.
        var rotation = remember { 0 }
        var finderRect = remember { Rect.Zero }
        var analyzerImageWidth = remember { 0 }
        var analyzerImageHeight = remember { 0 }
        var isAnalyzerFrameMirrored = remember { false }
        var cameraModule = remember { CameraModule.BACK }
        // The key never changes, so the ticker starts once, and the DisposableEffect below cancels
        // it when the overlay leaves composition.
        LaunchedEffect(true) {
            animator.start()
        }
        // Runs on every recomposition of this box, not once.
        polygonOverlayExtension.forEach { it.Init() }
        DisposableEffect(true) {
            onDispose {
                animator.cancel()
            }
        }
        LaunchedEffect("Frame Processing") {
            frameProcessing(
                frameFlow = frameFlow,
                analyzerImageWidth = { analyzerImageWidth },
                analyzerImageHeight = { analyzerImageHeight },
                rotation = { rotation },
                finderRect = { finderRect },
                updateFinderRect = { finderRect = it },
                isAnalyzerFrameMirrored = { isAnalyzerFrameMirrored },
                updateIsAnalyzerFrameMirrored = { isAnalyzerFrameMirrored = it },
                getCameraModule = { cameraModule },
                updateCameraModule = { cameraModule = it },
                updateAnalyzerImageSize = { width, height ->
                    analyzerImageWidth = width
                    analyzerImageHeight = height
                },
                updateRotation = { rotation = it }
            )
        }
        // Mirrors about x = 0.5 in normalized space, so x becomes 1 - x and y is unchanged; for
        // example (0.2, 0.3) maps to (0.8, 0.3).
        val matrix = remember { Matrix().also { it.setScale(-1f, 1f, 0.5f, 0.5f) } }
        // Reused input and output buffers for mapPoints, so mirroring allocates no arrays per
        // point.
        val mappedPoint = remember { FloatArray(2) }
        val pointMapped = remember { FloatArray(2) }
        LaunchedEffect("Processing") {
            resultFlow.onEach { result ->
                withContext(Dispatchers.Default) {
                    // Results that arrive before frameProcessing reports an analyzer size are
                    // dropped.
                    if (analyzerImageWidth == 0 || analyzerImageHeight == 0) return@withContext
                    // With a finder rect set, no rotation is applied to the corner order.
                    val currRotationAngle = if (finderRect == Rect.Zero) rotation else 0
                    val autoSnapPolygonExtension = polygonOverlayExtension
                        .filterIsInstance<AutoSnapPolygonExtension>()
                        .firstOrNull()
                    element.polygon = result
                        ?.pointsNormalized
                        ?.toMutableList()
                        ?.also {
                            // Only shifts the order of the corners, not their coordinates: 90
                            // degrees gives distance 1, turning [a, b, c, d] into [d, a, b, c];
                            // 180 gives [c, d, a, b].
                            Collections.rotate(it, currRotationAngle / 90)
                        }
                        ?.toList()
                        ?: emptyList()
                    // A null result, any count other than four, or a polygon that isDefault
                    // accepts hides the polygon and resets the points. The next valid result is
                    // then placed directly by initPolygon instead of springing from the old
                    // corners.
                    if (element.polygon.size != 4 || element.polygon.isDefault()) {
                        element.shouldDrawPolygon = false
                        element.resetPoints()
                        return@withContext
                    }
                    // A non-mirrored front camera frame needs the polygon flipped horizontally
                    if (cameraModule == CameraModule.FRONT && !isAnalyzerFrameMirrored) {
                        element.polygon = element.polygon.map {
                            pointMapped[0] = it.x
                            pointMapped[1] = it.y
                            matrix.mapPoints(mappedPoint, pointMapped)
                            PointF(mappedPoint[0], mappedPoint[1])
                        }
                    }
                    // Sorting comes after mirroring because mirroring reverses the winding of the
                    // corners.
                    element.polygon = helper.sortPointsClockwise(element.polygon)
                    // The five jobs run concurrently. awaitAll holds the handler until all finish,
                    // so onEach processes the next result only after styles, highlight and
                    // animation targets are set.
                    val processHighlightJob = async(context = Dispatchers.Default) {
                        element.shouldHighlight =
                            isPolygonOk(result?.status ?: DocumentDetectionStatus.ERROR_NOTHING_DETECTED)
                    }
                    val getOkPolygonStyleJob = async(context = Dispatchers.Default) {
                        element.okStyle = getOkPolygonStyle(style)
                    }
                    val getNotOkPolygonStyleJob = async(context = Dispatchers.Default) {
                        element.notOkStyle = getNotOkPolygonStyle(style)
                    }
                    val progressAppearanceJob = async(context = Dispatchers.Default) {
                        autoSnapPolygonExtension?.initAppearance()
                    }
                    // Runs on Main because SpringAnimation must be started from the main thread.
                    val applyPolygonAnimationJob = async(context = Dispatchers.Main) {
                        initPolygon(element, helper)
                    }
                    awaitAll(
                        processHighlightJob,
                        getOkPolygonStyleJob,
                        getNotOkPolygonStyleJob,
                        progressAppearanceJob,
                        applyPolygonAnimationJob
                    )
                }
            }.launchIn(this)
        }
        // Fill paints are created once and reused on every draw; the stroke goes through drawPath
        // instead.
        val paint = remember { Paint().also { it.isAntiAlias = true } }
        val redPaint = remember { Paint().also { it.isAntiAlias = true } }
        // Only the first ProgressPolygonAnimation in the list affects the ok fill color.
        val progressExtension = remember {
            polygonOverlayExtension.filterIsInstance<ProgressPolygonAnimation>()
                .firstOrNull()
        }
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Reading the state here subscribes the draw block, so it reruns on every ticker
            // update.
            val currentPolygonPath = state.value
            if (!drawPolygon) return@Canvas
            polygonOverlayExtension.forEach {
                it.DrawBottomInScope(this, currentPolygonPath, size.width.toInt(), size.height.toInt())
            }
            if (element.shouldDrawPolygon) {
                if (element.shouldHighlight) {
                    if (element.okStyle.drawPolygon) {
                        // The fill blends from the ok fill toward the progress extension's fill by
                        // pathProgress: 0 keeps the ok color, 1 gives the extension's color, and
                        // 0.5 gives halfway.
                        val animationFillColor = progressExtension
                            ?.polygonStyle
                            ?.let { style ->
                                if (style.drawPolygon) {
                                    ColorUtils.blendARGB(
                                        element.okStyle.fillColor.toArgb(),
                                        style.fillColor.toArgb(),
                                        progressExtension.pathProgress
                                    )
                                } else {
                                    element.okStyle.fillColor.toArgb()
                                }
                            }
                            ?: element.okStyle.fillColor.toArgb()
                        val pathEffect = PathEffect.cornerPathEffect(element.okStyle.cornerRadius)
                        if (element.okStyle.useFill) {
                            drawIntoCanvas {
                                paint.style = PaintingStyle.Fill
                                paint.color = element.okStyle.fillColor
                                // The blended color set here is the one used for the fill.
                                paint.color = Color(animationFillColor)
                                paint.pathEffect = pathEffect
                                it.drawPath(currentPolygonPath, paint)
                            }
                        }
                        // The stroke is drawn after the fill with the same corner effect, so the
                        // edges stay visible over it.
                        drawPath(
                            path = currentPolygonPath,
                            color = element.okStyle.strokeColor,
                            style = Stroke(
                                width = element.okStyle.strokeWidth,
                                cap = StrokeCap.Butt,
                                join = StrokeJoin.Miter,
                                pathEffect = pathEffect
                            )
                        )
                    }
                } else if (element.notOkStyle.drawPolygon) {
                    // Not-ok results use notOkStyle, with no progress blending.
                    val pathEffect = PathEffect.cornerPathEffect(element.notOkStyle.cornerRadius)
                    if (element.notOkStyle.useFill) {
                        drawIntoCanvas {
                            redPaint.style = PaintingStyle.Fill
                            redPaint.color = element.notOkStyle.fillColor
                            redPaint.pathEffect = pathEffect
                            it.drawPath(currentPolygonPath, redPaint)
                        }
                    }
                    drawPath(
                        path = currentPolygonPath,
                        color = element.notOkStyle.strokeColor,
                        style = Stroke(
                            width = element.notOkStyle.strokeWidth,
                            cap = StrokeCap.Butt,
                            join = StrokeJoin.Miter,
                            pathEffect = pathEffect
                        )
                    )
                }
            }
            // Extensions drawn here appear above the polygon, in list order.
            polygonOverlayExtension.forEach {
                it.DrawTopInScope(this, currentPolygonPath, size.width.toInt(), size.height.toInt())
            }
        }
    }
}
/**
 * On first show after a reset, copies the targets straight into element.points so the polygon
 * appears in place instead of animating from stale values. It then sets new targets and moves each
 * spring to its coordinate.
 */
private fun initPolygon(
    element: PolygonElement,
    polygonHelper: PolygonViewHelper
) {
    if (!element.shouldDrawPolygon) {
        polygonHelper.polygonToPoints(element.polygon, element.points)
    }
    element.shouldDrawPolygon = true
    polygonHelper.polygonToPoints(element.polygon, element.animationPoints)
    element.animators.forEachIndexed { index, springAnimation ->
        springAnimation.animateToFinalPosition(element.animationPoints[index])
    }
}
/**
 * points holds interleaved x, y pairs, so four corners take 8 floats: move to (x0, y0), draw lines
 * to the remaining three, then close back to the start. The array needs an even length of at least
 * 2.
 */
private fun updatePath(points: FloatArray): Path = Path().apply {
    reset()
    moveTo(points[0], points[1])
    for (i in 2 until points.size step 2) {
        lineTo(points[i], points[i + 1])
    }
    close()
}

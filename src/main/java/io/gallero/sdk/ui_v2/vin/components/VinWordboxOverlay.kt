/*
 * Draws the latest detected word boxes as outlined, optionally filled polygons over a full-size
 * overlay. One collector stores the newest frame's size, orientation, mirroring flag and camera
 * module. A second collector maps each word-box batch through mapWordBoxRectToPointsArray into
 * normalised points, converts them with PolygonViewHelper in animateToPolygon, and then applies
 * the caller's style hook. A repeating animator rebuilds a Path from those points on every update
 * into Compose state, and the Canvas redraws from that state. Word boxes are mapped with whatever
 * frame values were last stored, so frames need to arrive first.
 */
package io.gallero.sdk.ui_v2.vin.components

import android.animation.ObjectAnimator
import android.graphics.Matrix
import android.graphics.Point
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
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.toAndroidRectF
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.textpattern.WordBox
import io.gallero.sdk.ui_v2.common.components.PolygonElement
import io.gallero.sdk.ui_v2.textpattern.components.PolygonStyle
import io.gallero.sdk.util.view.PolygonViewHelper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Half-transparent alpha for the default white fill.
 */
private const val defaultFillPaintAlpha = 0.5f

/**
 * The getter builds a new PolygonStyle on every read, so mutating one instance never changes
 * another.
 */
internal val defaultPolyStyle: PolygonStyle get() = PolygonStyle(
    drawPolygon = true,
    useFill = true,
    cornerRadius = 0f,
    strokeWidth = 2.0f,
    strokeColor = Color.White,
    fillColor = Color.White.copy(alpha = defaultFillPaintAlpha),
    true,
)

/**
 * When drawPolygon is false, nothing is drawn, but collection and animation keep running.
 * getPolygonStyle receives the current style after each word-box batch, and its result is copied
 * into that style, so the default identity keeps the defaults.
 */
@Composable
fun GalleroVinWordboxOverlay(
    wordBoxesFlow: Flow<List<WordBox>>,
    frameFlow: Flow<FrameHandler.Frame>,
    drawPolygon: Boolean = true,
    getPolygonStyle: (PolygonStyle) -> PolygonStyle = { style -> style },
) {
    // Remembered once, so the copyFrom calls below accumulate on the same instance across
    // recompositions.
    val polygonStyle: PolygonStyle = remember { defaultPolyStyle }

    val polygonElement = remember {
        PolygonElement(polygonStyle)
    }

    // Held in state so that assigning a new Path invalidates the Canvas and triggers a redraw.
    val galleRoPath = remember {
        mutableStateOf(Path())
    }

    val polygonHelper: PolygonViewHelper = remember {
        PolygonViewHelper()
    }

    val view = LocalView.current
    // The animated integer value is never read. The update listener serves as a per-frame tick
    // while the animator runs, in one-second cycles that restart forever.
    val animatorVal = remember {
        val animator = ObjectAnimator.ofInt(view.display.refreshRate.toInt())
        animator.duration = 1000L
        animator.repeatMode = ObjectAnimator.RESTART

        // Repeat the animation indefinitely
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.addUpdateListener {
            // Rebuilds the path from whatever points are current, so a new word-box batch becomes
            // visible at the next tick rather than immediately.
            galleRoPath.value = updatePath(polygonElement.points)
        }
        return@remember animator
    }

    BoxWithConstraints(
        modifier = Modifier.fillMaxSize(),
    ) {
        val density = LocalDensity.current
        // Passes the box size in pixels with the origin at 0,0, matching the area of the Canvas
        // that fills the same box.
        polygonHelper.setLayout(
            0,
            0,
            with(density) { maxWidth.toPx() }.toInt(),
            with(density) { maxHeight.toPx() }.toInt()
        )
        var orientation = remember { 0 }
        var previewViewSize = remember { Rect.Zero }
        var frameHeight = remember { 0 }
        var frameWidth = remember { 0 }
        var analyseFrameMirrored = remember { false }
        var cameraModuleLatest = remember { CameraModule.BACK }

        // The constant key starts the animator once for the life of this composition.
        LaunchedEffect(true) {
            animatorVal.start()
        }

        DisposableEffect(true) {
            onDispose {
                // Ending the animator stops the ticks, so the listener no longer writes path state
                // after the overlay leaves composition.
                animatorVal.end()
            }
        }

        // Runs for the whole composition and only records the latest frame values; the word-box
        // collector reads them at mapping time.
        LaunchedEffect("Frame Processing") {
            frameFlow
                .onEach { frame ->
                    frameHeight = frame.height
                    frameWidth = frame.width
                    orientation = frame.frameOrientation
                    analyseFrameMirrored = frame.analyzerFrameMirrored
                    cameraModuleLatest = frame.cameraModule
                }
                .launchIn(this)
        }

        LaunchedEffect("Processing") {
            wordBoxesFlow.onEach { wordBoxes ->
                polygonElement.apply {
                    // Each batch replaces the last one, so only the latest word boxes are drawn.
                    polygonElement.polygons.clear()
                    wordBoxes.forEach { wordBox ->
                        polygonElement.polygons.add(
                            mapWordBoxRectToPointsArray(
                                wordBox = wordBox,
                                frameHeight = frameHeight,
                                frameWidth = frameWidth,
                                orientation = orientation,
                                finderRect = previewViewSize,
                                cameraModule = cameraModuleLatest,
                                analyzerFrameMirrored = analyseFrameMirrored,
                            )
                        )
                    }
                    // Turns the normalised polygons into view coordinates and marks the element as
                    // drawable.
                    animateToPolygon(polygonElement, polygonHelper)

                    val customStyle = getPolygonStyle(polygonStyle)
                    // The hook's result overwrites the remembered style in place, so the next draw
                    // uses it.
                    polygonStyle.copyFrom(customStyle)
                }
            }.launchIn(this@LaunchedEffect)
        }

        val paint = remember {
            Paint().apply {
                isAntiAlias = true
            }
        }

        Canvas(
            modifier = Modifier.fillMaxSize()
        ) {
            // Reading the state before the early return subscribes this draw block to path changes
            // even while drawing is switched off.
            val polyPath = galleRoPath.value

            if (!drawPolygon) return@Canvas

            if (polygonElement.shouldDrawPolygon && polygonElement.polygonStyle.drawPolygon) {
                val color = polygonElement.polygonStyle.fillColor.toArgb()
                val cornerRadiusPathEffect =
                    PathEffect.cornerPathEffect(polygonElement.polygonStyle.cornerRadius)

                // fill the polygon area with the fill colour
                if (polygonElement.polygonStyle.useFill) {
                    // The fill is drawn before the stroke, so the outline sits on top of it. The
                    // fill and the stroke share the same corner effect.
                    drawIntoCanvas {
                        paint.style = PaintingStyle.Fill
                        paint.color = Color(color)
                        paint.pathEffect = cornerRadiusPathEffect
                        it.drawPath(polyPath, paint)
                    }
                }

                // draw the polygon itself
                drawPath(
                    polyPath,
                    color = polygonElement.polygonStyle.strokeColor,
                    style = Stroke(
                        width = polygonElement.polygonStyle.strokeWidth,
                        pathEffect = cornerRadiusPathEffect
                    )
                )
            }
        }
    }
}

/**
 * Resets the element's points and rebuilds them with one eight-value array per polygon, as x,y
 * pairs for four corners filled in by polygonToPoints. The cast works because the list was just
 * created as an ArrayList.
 */
internal fun animateToPolygon(polygonElement: PolygonElement<PolygonStyle>, polygonHelper: PolygonViewHelper) {
    if (!polygonElement.shouldDrawPolygon) {
        polygonElement.points = ArrayList()
    }
    polygonElement.shouldDrawPolygon = true
    polygonElement.points = ArrayList()
    polygonElement.polygons.forEach { polygon ->
        // unit square corners, overwritten with the polygon's view coordinates
        val points = floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)
        polygonHelper.polygonToPoints(polygon, points)
        (polygonElement.points as MutableList<FloatArray>).add(points)
    }
}

/**
 * Builds one closed subpath per array by reading x,y pairs in order. For example, [0,0, 10,0,
 * 10,5, 0,5] traces a 10 by 5 rectangle. A null list yields an empty path.
 */
private fun updatePath(points: List<FloatArray>?): Path {
    val path = Path()
    path.reset()
    points?.forEach { polygon ->
        path.moveTo(polygon[0], polygon[1])
        for (i in 2 until polygon.size step 2) {
            path.lineTo(polygon[i], polygon[i + 1])
        }
        path.close()
    }
    return path
}

/**
 * Returns the word box's four corners, each divided by the size of the rotated frame, and mirrored
 * horizontally for an unmirrored front-camera frame.
 */
internal fun mapWordBoxRectToPointsArray(
    wordBox: WordBox,
    frameHeight: Int,
    frameWidth: Int,
    orientation: Int,
    finderRect: Rect,
    cameraModule: CameraModule,
    analyzerFrameMirrored: Boolean,
): List<PointF> {
    fun PointF.scale(fWidth: Int, fHeight: Int): PointF {
        val rect = Rect(top = 0f, left = 0f, right = fWidth.toFloat(), bottom = fHeight.toFloat())
        val rotRect = Rect.Zero
        val rectAndroid = rect.toAndroidRectF()
        val rotRectAndroid = rotRect.toAndroidRectF()

        // rotate the frame bounds by the frame orientation
        Matrix().also {
            // Rotating the frame bounds about the origin and taking their bounding box swaps width
            // and height at 90 or 270 degrees. For example, 1280x720 at 90 degrees becomes 720
            // wide and 1280 high.
            it.setRotate(orientation.toFloat(), 0f, 0f)
            it.mapRect(rotRectAndroid, rectAndroid)
        }

        val finderRectPx = finderRect
        // The finder rect's top-left corner is added as an offset before scaling.
        val xPixels = this.x + finderRectPx.left
        val yPixels = this.y + finderRectPx.top
        // With 0 degrees and a 1280x720 frame, the corner (320, 180) becomes (0.25, 0.25).
        val xScale = xPixels / rotRectAndroid.width()
        val yScale = yPixels / rotRectAndroid.height()
        val scalePointF = PointF(xScale, yScale)
        if (cameraModule == CameraModule.FRONT) {
            // We apply the matrix only if the analyzer frame is NOT mirrored, otherwise the
            // analyzer frame is already mirrored and we don't need an additional mirroring.
            return if (!analyzerFrameMirrored) {
                val matrix = Matrix().apply {
                    // Flips about x = 0.5, so x becomes 1 - x. For example, (0.25, 0.25) becomes
                    // (0.75, 0.25).
                    setScale(-1.0f, 1.0f, 0.5f, 0.5f)
                }
                val points = FloatArray(2)
                matrix.mapPoints(points, floatArrayOf(scalePointF.x, scalePointF.y))
                return PointF(points[0], points[1])
            } else {
                scalePointF
            }
        } else {
            return scalePointF
        }
    }

    // Each corner is converted to PointF, then scaled with the stored frame size.
    return wordBox.boundingRect.toPointsList()
        .map { point -> PointF(point.x.toFloat(), point.y.toFloat()).scale(frameWidth, frameHeight) }
}

/**
 * Lists the corners in the order top-left, top-right, bottom-right, bottom-left, which runs
 * clockwise on a screen whose y axis points down.
 */
private fun android.graphics.Rect.toPointsList(): List<Point> {
    return listOf(
        Point(this.left, this.top),  // Top-left
        Point(this.right, this.top), // Top-right
        Point(this.right, this.bottom), // Bottom-right
        Point(this.left, this.bottom) // Bottom-left
    )
}

/*
 * Overlays outlines of detected word boxes on the camera preview, drawn in the full size of its
 * box. Two coroutines collect the inputs: the frame collector keeps the latest frame size,
 * orientation, finder rectangle, camera module and mirroring flag in locals it shares with the
 * word-box collector. The word-box collector maps each box's corners to normalized points and
 * stores them in a PolygonElement, with point arrays built through PolygonViewHelper. A repeating
 * animator rebuilds a Path from those points on each tick and stores it in state, and the Canvas
 * reads that state so it redraws with every new path.
 */
package io.gallero.sdk.ui_v2.textpattern.components

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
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
import androidx.compose.ui.graphics.toComposeRect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView

import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.textpattern.WordBox
import io.gallero.sdk.ui_v2.common.components.PolygonElement
import io.gallero.sdk.util.view.PolygonViewHelper

import kotlinx.coroutines.flow.Flow

/**
 * Draws rectangles around word boxes that match a given pattern.
 *
 * @param wordBoxesFlow a [Flow] of the word boxes to be drawn
 * @param frameFlow a [Flow] of [FrameHandler.Frame] to be processed
 * @param drawPolygon a flag to control if the polygon around the word box will be drawn or not
 */
@Composable
fun GalleroTextPatternWordboxOverlay(
    wordBoxesFlow: Flow<List<WordBox>?>,
    frameFlow: Flow<FrameHandler.Frame>,
    drawPolygon: Boolean = true,
    getPolygonStyle: (defaultPolygonStyle: PolygonStyle) -> PolygonStyle = { it }
) {

    // Captured once, so getPolygonStyle always receives this same base style rather than whatever
    // it returned last time.
    val defaultWordBoxPolygonStyle = remember {
        defaultPolyStyle
    }

    // Holds the mapped polygons, the point arrays built from them and the active style, and
    // survives recomposition. The word-box collector, the animator listener and the Canvas all
    // share it.
    val polygonElement = remember {
        PolygonElement(defaultWordBoxPolygonStyle)
    }

    // Replaced rather than mutated on each tick, so the new Path object invalidates the Canvas
    // that reads it.
    val polygonPath = remember {
        mutableStateOf(Path())
    }

    val polygonHelper = remember {
        PolygonViewHelper()
    }

    val platformView = LocalView.current
    // Ticks once per display frame and rebuilds the path from the current polygon points
    val animator = remember {
        // The single int value is the display refresh rate, and the listener never reads it; only
        // the update callback matters. The one-second duration with infinite RESTART repeats keeps
        // it running until the effect below cancels it.
        ObjectAnimator.ofInt(platformView.display.refreshRate.toInt()).apply {
            duration = 1000L
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                polygonPath.value = updatePath(points = polygonElement.points)
            }
        }
    }

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
    ) {
        val density = LocalDensity.current
        // Gives the helper the box's constraints converted from dp to pixels, with the origin at
        // 0,0. This reruns on every recomposition, so size changes reach the helper.
        polygonHelper.setLayout(
            0,
            0,
            with(density) { maxWidth.toPx().toInt() },
            with(density) { maxHeight.toPx().toInt() }
        )

        // These plain vars are captured by reference in both collectors: the frame collector
        // writes them and the word-box collector reads whatever was written last. remember only
        // supplies the starting values.
        var orientation = remember { 0 }
        var finderRect = remember { Rect.Zero }
        var frameHeight = remember { 0 }
        var frameWidth = remember { 0 }
        var analyzerFrameMirrored = remember { false }
        var cameraModule = remember { CameraModule.BACK }
        // Keyed on a constant, so the animator starts once when the overlay enters composition and
        // is cancelled when it leaves.
        LaunchedEffect(true) {
            animator.start()
        }

        DisposableEffect(true) {
            onDispose {
                animator.cancel()
            }
        }

        // Only the latest frame's metadata is kept. A frame without a finder rectangle yields
        // Rect.Zero, so box coordinates are then used without an offset.
        LaunchedEffect("Frame Processing") {
            frameFlow.collect { frame ->
                frameHeight = frame.height
                frameWidth = frame.width
                orientation = frame.frameOrientation
                finderRect = frame.finderRect?.toComposeRect() ?: Rect.Zero
                analyzerFrameMirrored = frame.analyzerFrameMirrored
                cameraModule = frame.cameraModule
            }
        }

        // The style is derived again on every emission, so the caller's lambda can change the look
        // for each list.
        LaunchedEffect(key1 = "Processing") {
            wordBoxesFlow.collect { wordBoxes ->
                polygonElement.polygonStyle = getPolygonStyle(defaultWordBoxPolygonStyle)
                // A null list clears the polygons. Each word box becomes four normalized corners,
                // ordered clockwise from top-left.
                polygonElement.polygons = wordBoxes.orEmpty().map { wordBox ->
                    mapWordBoxRectToPointsArray(
                        wordBox = wordBox,
                        frameHeight = frameHeight,
                        frameWidth = frameWidth,
                        orientation = orientation,
                        finderRect = finderRect,
                        cameraModule = cameraModule,
                        analyzerFrameMirrored = analyzerFrameMirrored
                    )
                }.toMutableList()
                // Runs after every emission, so the points always follow the newest list. An empty
                // list leaves no points, and the next tick draws an empty path.
                animateToPolygon(polygonElement, polygonHelper)
            }
        }

        val androidPaint = remember {
            Paint().also {
                it.isAntiAlias = true
            }
        }

        Canvas(modifier = Modifier.fillMaxSize()) {
            // Reading the state before the early return subscribes drawing to it, so each path the
            // animator produces triggers a redraw.
            val poly = polygonPath.value
            if (!drawPolygon) {
                return@Canvas
            }

            // Requires both the element's flag, which animateToPolygon sets after the first
            // emission, and the style's own flag.
            if (polygonElement.shouldDrawPolygon && polygonElement.polygonStyle.drawPolygon) {
                val strokeColor = polygonElement.polygonStyle.fillColor.toArgb()
                val cornerPathEffect =
                    PathEffect.cornerPathEffect(polygonElement.polygonStyle.cornerRadius)

                // The fill is painted before the stroke, using the remembered anti-aliased Paint,
                // the style's fill color and the same corner effect, so the outline stays on top.
                if (polygonElement.polygonStyle.useFill) {
                    drawIntoCanvas { canvas ->
                        androidPaint.style = PaintingStyle.Fill
                        androidPaint.color = Color(strokeColor)
                        androidPaint.pathEffect = cornerPathEffect
                        canvas.drawPath(poly, androidPaint)
                    }
                }

                drawPath(
                    path = poly,
                    color = polygonElement.polygonStyle.strokeColor,
                    style = Stroke(
                        width = polygonElement.polygonStyle.strokeWidth,
                        pathEffect = cornerPathEffect
                    )
                )

            }
        }
    }
}

/**
 * Drops all previous points, then for each polygon passes an eight-float array pre-filled with a
 * unit square to polygonToPoints and appends that array. The Canvas draws whatever the helper
 * leaves in these arrays.
 */
private fun animateToPolygon(
    element: PolygonElement<PolygonStyle>,
    polygonHelper: PolygonViewHelper,
) {
    if (!element.shouldDrawPolygon) {
        element.points = mutableListOf()
    }
    // Marks that an emission has been processed, which the Canvas requires before it draws.
    element.shouldDrawPolygon = true
    element.points = mutableListOf()
    element.polygons.forEach { polygon ->
        val toPoly = floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)
        polygonHelper.polygonToPoints(polygon, toPoly)
        (element.points as MutableList<FloatArray>).add(toPoly)
    }
}


private const val defaultFillPaintAlpha = 0.5f

/**
 * The two colors are opaque white and the same white at alpha 0.5, taken from
 * defaultFillPaintAlpha.
 */
internal val defaultPolyStyle = PolygonStyle(
    true,
    true,
    0f,
    2f,
    Color(0xFFFFFFFF),
    Color(0xFFFFFFFF).copy(alpha = defaultFillPaintAlpha),
    true,
    null
)

/**
 * Returns a new Path on every call, so the state holder always sees a new object. Null or empty
 * points give an empty path.
 */
private fun updatePath(
    points: List<FloatArray>?
): Path {
    val path = Path()
    path.reset()
    // Each array holds x,y pairs and must be even in length. Eight floats give one move and three
    // lines, and each box is closed.
    points?.forEach {
        path.moveTo(it[0], it[1])
        for (i in 2 until it.size step 2) {
            path.lineTo(it[i], it[i + 1])
        }
        path.close()
    }
    return path
}


/**
 * For each corner, the frame rectangle is rotated by orientation about the origin and its bounding
 * box is taken, so width and height swap at 90 or 270 degrees. For example, a 1280x720 frame at 90
 * degrees gives a 720 by 1280 box. The corner, offset by the finder's top-left, is divided by that
 * size: finder (100,200) and corner (260,440) give (360/720, 640/1280) = (0.5, 0.5).
 */
private fun mapWordBoxRectToPointsArray(
    wordBox: WordBox,
    frameHeight: Int,
    frameWidth: Int,
    orientation: Int,
    finderRect: Rect,
    cameraModule: CameraModule,
    analyzerFrameMirrored: Boolean
): List<PointF> {
    return wordBox.boundingRect.toPointsList().map { point ->
        val rect = Rect(0f, 0f, frameWidth.toFloat(), frameHeight.toFloat())
        // Before the first frame arrives the sizes are zero, and the float division below then
        // yields infinite or NaN coordinates.
        val canvasRect = Rect.Zero.toAndroidRectF()
        Matrix().also { orientationMatrix ->
            orientationMatrix.setRotate(orientation.toFloat(), 0f, 0f)
            orientationMatrix.mapRect(canvasRect, rect.toAndroidRectF())
        }

        val finderTopLeftPoint = finderRect.topLeft
        val fromFrameToFinderPoint = PointF(
            (finderTopLeftPoint.x + point.x) / canvasRect.width(),
            (finderTopLeftPoint.y + point.y) / canvasRect.height()
        )

        // Mirror horizontally when the front camera frame was not already mirrored by the analyzer
        if (cameraModule == CameraModule.FRONT && !analyzerFrameMirrored) {
            // Flips x about 0.5 and leaves y unchanged, so x becomes 1 - x; for example, 0.2 maps
            // to 0.8.
            val alignedMatrix = Matrix()
            alignedMatrix.setScale(-1F, 1F, 0.5F, 0.5F)
            val pts = FloatArray(2)
            alignedMatrix.mapPoints(
                pts,
                floatArrayOf(fromFrameToFinderPoint.x, fromFrameToFinderPoint.y)
            )
            PointF(pts[0], pts[1])
        } else PointF(
            (finderTopLeftPoint.x + point.x) / canvasRect.width(),
            (finderTopLeftPoint.y + point.y) / canvasRect.height()
        )
    }
}

/**
 * Integer corners in the order top-left, top-right, bottom-right, bottom-left, which is the order
 * in which updatePath joins them.
 */
private fun android.graphics.Rect.toPointsList(): List<Point> {
    return listOf(
        Point(this.left, this.top),
        Point(this.right, this.top),
        Point(this.right, this.bottom),
        Point(this.left, this.bottom)
    )
}

/*
 * Draws tracked barcodes as polygons over a camera preview and lays a clickable box and a
 * caller-supplied view over each one. A collector on barcodesFlow caches each frame's geometry and
 * passes the frame's barcodes through processNewFrame. It then updates, hides or creates
 * BarcodeElement entries, with corners mapped by mapBarcodePolygonToPointsArray and turned into
 * on-screen points by PolygonViewHelper. Separately, an endlessly repeating animator rebuilds one
 * Path per element from that element's points array on every tick and publishes them in the paths
 * state. The Canvas and the overlay Box both read only that state. The collector and the animator
 * listener share the barcodeElements list, and each frame's work must finish before the next frame
 * is collected.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.PointF
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.graphics.toComposeRect
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.DpSize
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui_v2.common.utils.currentSyncTimeMillis
import io.gallero.sdk.util.view.PolygonViewHelper
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.filterNotNull

/**
 * How long, in milliseconds, a barcode is kept after its last detection: one seen at time 1000
 * gets expiry 1700 and is dropped by the first processNewFrame call after 1700.
 */
const val retainBarcodeTimeoutMs = 700L

/**
 * The caller supplies these hooks. getData is suspending and runs inside the frame collector, so
 * the next frame waits for it. view receives the element's on-screen path, and is composed only
 * once data is non-null. getPolygonStyle gets the shared default style and returns the style used
 * for that barcode.
 */
@Composable
fun <T> GalleroBarcodesArOverlay(
    barcodesFlow: SharedFlow<Pair<BarcodeScannerResult, FrameHandler.Frame>?>,
    shouldHighlight: (barcode: BarcodeItem) -> Boolean,
    getData: suspend (BarcodeItem) -> T,
    view: @Composable (
        polygon: Path,
        barcodeItem: BarcodeItem,
        data: T,
        shouldHighlight: Boolean
    ) -> Unit,
    getPolygonStyle: (barcodePolygonStyle: BarcodePolygonStyle, barcodeItem: BarcodeItem) -> BarcodePolygonStyle,
    onClick: (barcode: BarcodeItem) -> Unit,
) {

    // Helper object to work with BarcodeItem and PolygonF.
    val polygonHelper = remember { PolygonViewHelper() }

    // Barcode elements nodes.
    var barcodeElements = remember { emptyList<BarcodeElement<T>>() }

    // Polygon paths.
    val paths =
        remember { mutableStateOf(mapOf<Path, BarcodeElement<T>>()) } // Use an empty map as the initial value


    // The overlay fills its parent, and maxWidth/maxHeight give the pixel area that polygons are
    // laid out in.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val density = LocalDensity.current
        // Runs on every recomposition, so the helper's layout follows the current overlay size in
        // pixels.
        polygonHelper.setLayout(
            0,
            0,
            with(density) { maxWidth.toPx() }.toInt(),
            with(density) { maxHeight.toPx() }.toInt()
        )

        // Map of filtered barcode items that should be updated. Ensure they are ordered by globalIndex.
        val barcodeValues = remember {
            // Keys compare by globalIndex alone, so two items with the same globalIndex are the
            // same key. Values are expiry times from processNewFrame.
            sortedMapOf<BarcodeItem, Long>(compareBy { it.globalIndex })
        }

        // Built once and handed to getPolygonStyle for every element on every frame, so callers
        // derive per-barcode styles from it.
        val defaultPolygonStyle = remember {
            BarcodePolygonStyle(
                true,
                true,
                true,
                0f,
                2f,
                0f,
                2f,
                Color.White,
                Color.Black,
                Color.Transparent,
                Color.Transparent,
                true
            )
        }

        // Geometry of the latest frame, written only by the collector lambda that captures these
        // vars. The initial zero sizes and empty rect hold until the first frame arrives.
        var orientation = remember { 0 }
        var finderRect = remember { Rect.Zero }
        var frameHeight = remember { 0 }
        var frameWidth = remember { 0 }
        var analyticFrameMirrored = remember { false }
        var cameraModule = remember { CameraModule.BACK }

        // The current View, used only to read its display's refresh rate.
        val activity = LocalView.current

        // Serves only as a per-frame ticker: the animated int value is never read, and the
        // one-second duration with infinite restarts keeps update callbacks coming for as long as
        // it runs.
        val animator = remember {
            ObjectAnimator.ofInt(activity.display.refreshRate.toInt())
                .apply {
                    duration = 1000
                    repeatMode = ValueAnimator.RESTART
                    repeatCount = ValueAnimator.INFINITE
                    addUpdateListener {
                        // A fresh map with fresh Path keys is built on each tick. Assigning it to
                        // paths makes the Canvas and overlay redraw with the current animated
                        // points of every element, hidden ones included.
                        val newPaths = mutableMapOf<Path, BarcodeElement<T>>()
                        for (barcodeElement in barcodeElements) {
                            val path = updatePath(barcodeElement.points)
                            newPaths[path] = barcodeElement
                        }
                        paths.value = newPaths
                    }
                }
        }

        // A constant key starts the ticker once per composition instead of on every recomposition.
        LaunchedEffect(key1 = true) {
            startFrameAnimator(animator)
        }

        // Stops the endless animator when the overlay leaves composition, so no more ticks write
        // to paths.
        DisposableEffect(key1 = true) {
            onDispose {
                animator.cancel()
            }
        }



        // A constant key keeps one collector alive for the overlay's lifetime. Null emissions are
        // skipped, and each frame is processed fully before the next is taken.
        LaunchedEffect(key1 = "Processing") {
            barcodesFlow.filterNotNull().collect { (barcodes, frame) ->

                val imageWidth = frame.width
                val imageHeight = frame.height

                // Each cached value is overwritten only when the frame reports a different one.
                // All of them feed mapBarcodePolygonToPointsArray below.
                if (frameWidth != imageWidth) {
                    frameWidth = imageWidth
                }

                if (frameHeight != imageHeight) {
                    frameHeight = imageHeight
                }

                if (orientation != frame.frameOrientation) {
                    orientation = frame.frameOrientation
                }

                // A frame without a finder rect maps to Rect.Zero, which means a zero origin
                // offset when corners are mapped.
                if (finderRect != (frame.finderRect?.toComposeRect() ?: Rect.Zero)) {
                    finderRect = frame.finderRect?.toComposeRect() ?: Rect.Zero
                }

                if (analyticFrameMirrored != frame.analyzerFrameMirrored) {
                    analyticFrameMirrored = frame.analyzerFrameMirrored
                }

                if (cameraModule != frame.cameraModule) {
                    cameraModule = frame.cameraModule
                }

                // Barcodes found in the current frame.
                val filteredBarcodes = barcodes.barcodes

                // Update the shared barcode values map.
                processNewFrame(filteredBarcodes, barcodeValues)

                // With nothing detected or retained, every element is hidden and loses its
                // highlight.
                if (barcodeValues.isEmpty()) {
                    // Hide all existing barcode elements.
                    barcodeElements.forEach {
                        it.shouldDrawPolygon = false
                        it.shouldHighlight = false
                    }
                }

                // Update existing barcode elements.
                for (barcodeElement in barcodeElements) {

                    // containsKey uses the globalIndex comparator, so an element matches a new
                    // detection with the same globalIndex.
                    if (barcodeValues.containsKey(barcodeElement.barcodeItem)) {

                        // Highlight if requested by the caller.
                        barcodeElement.shouldHighlight =
                            shouldHighlight(barcodeElement.barcodeItem)

                        // Set new polygon points
                        barcodeElement.polygon = mapBarcodePolygonToPointsArray(
                            barcodeElement.barcodeItem,
                            frameHeight,
                            frameWidth,
                            orientation,
                            finderRect,
                            cameraModule,
                            analyticFrameMirrored
                        )

                        // Elements already flagged isAnimated keep their current spring targets;
                        // the others are retargeted to the new polygon.
                        if (!barcodeElement.isAnimated) {
                            animateToPolygon(barcodeElement, polygonHelper)
                        }

                        // Mark polygon as existing.
                        barcodeElement.shouldDrawPolygon = true

                        // Remove value so no new barcode element is created for it.
                        barcodeValues.remove(barcodeElement.barcodeItem)
                    } else {
                        // An element absent from the map stays in the list but is hidden. Clearing
                        // isAnimated makes its next match retarget the springs.
                        barcodeElement.shouldDrawPolygon = false
                        barcodeElement.shouldHighlight = false
                        barcodeElement.isAnimated = false
                    }
                }

                // Only entries not removed by the loop above are left here, so each one becomes a
                // new element.
                for (newBarcode in barcodeValues) {

                    val barcodeItem = newBarcode.key

                    // Create new barcode elements if doesnt exist.
                    val barcodePoints = mapBarcodePolygonToPointsArray(
                        barcodeItem,
                        frameHeight,
                        frameWidth,
                        orientation,
                        finderRect,
                        cameraModule,
                        analyticFrameMirrored
                    )

                    // Flattened to x,y pairs, the form updatePath reads on each animator tick.
                    val barcodePointsF = barcodePoints.mapToFloatArray()

                    val barcodeElement =
                        BarcodeElement<T>(
                            barcodeItem,
                            barcodePoints,
                            barcodePointsF,
                            emptyList()
                        )
                    // Builds the element's springs, then moves it to its polygon.
                    barcodeElement.applyPolygonAnimation(polygonHelper)
                    // A new list is assigned instead of being mutated. The animator listener
                    // captures this same variable, so it sees the new element from its next tick.
                    barcodeElements = barcodeElements + barcodeElement
                }

                // Polygon styles
                for (barcodeElement in barcodeElements) {
                    // Styles are recomputed on every frame for all elements, hidden ones included.
                    barcodeElement.polygonStyle =
                        getPolygonStyle(defaultPolygonStyle, barcodeElement.barcodeItem)
                }

                // Fill barcode values with data.
                for (barcodeElement in barcodeElements) {
                    // Data is fetched once per element. While an element is highlighted it is
                    // fetched again on every frame.
                    if (barcodeElement.data == null || barcodeElement.shouldHighlight) {
                        barcodeElement.data = getData(barcodeElement.barcodeItem)
                    }
                }
            }
        }

        // Barcode polygons
        Canvas(Modifier.fillMaxSize(), onDraw = {

            paths.value.forEach { (path, barcodeElement) ->

                if (barcodeElement.polygonStyle.drawPolygon) {
                    // Drawing needs both the style's drawPolygon flag and the element's current
                    // visibility.
                    if (barcodeElement.shouldDrawPolygon) {

                        // Highlighted elements use the highlighted corner radius, fill flag, fill
                        // colour, stroke colour and stroke width instead of the normal ones.
                        if (barcodeElement.shouldHighlight) {

                            val pathEffect =
                                PathEffect.cornerPathEffect(barcodeElement.polygonStyle.cornerHighlightedRadius)

                            if (barcodeElement.polygonStyle.useFillHighlighted) {
                                // Fill goes through a Paint on the raw canvas because
                                // DrawScope.drawPath takes a PathEffect only inside a Stroke. This
                                // way the fill gets the same rounded corners as the outline.
                                drawIntoCanvas { canvas ->
                                    canvas.drawPath(
                                        path,
                                        Paint().apply {
                                            style = PaintingStyle.Fill
                                            color = barcodeElement.polygonStyle.fillHighlightedColor
                                            this.pathEffect = pathEffect
                                        }
                                    )
                                }
                            }
                            // The outline is drawn after the fill, so it sits on top.
                            drawPath(
                                color = barcodeElement.polygonStyle.strokeHighlightedColor,
                                style = Stroke(
                                    width = barcodeElement.polygonStyle.strokeHighlightedWidth,
                                    pathEffect = pathEffect
                                ),
                                path = path
                            )

                        } else {

                            // Normal (unhighlighted) variant of the same fill-then-stroke drawing,
                            // using the normal style fields.
                            val pathEffect =
                                PathEffect.cornerPathEffect(barcodeElement.polygonStyle.cornerRadius)

                            if (barcodeElement.polygonStyle.useFill) {
                                drawIntoCanvas { canvas ->
                                    canvas.drawPath(
                                        path,
                                        Paint().apply {
                                            style = PaintingStyle.Fill
                                            color = barcodeElement.polygonStyle.fillColor
                                            this.pathEffect = pathEffect
                                        }
                                    )
                                }
                            }

                            drawPath(
                                color = barcodeElement.polygonStyle.strokeColor,
                                style = Stroke(
                                    width = barcodeElement.polygonStyle.strokeWidth,
                                    pathEffect = pathEffect
                                ),
                                path = path
                            )
                        }

                    }
                }
            }
        })

        // Barcode views
        Box(Modifier.fillMaxSize()) {

            // Only visible elements get a click target and a caller view. Hidden ones keep their
            // path in the map but are skipped here.
            paths.value.filterValues { it.shouldDrawPolygon }.forEach { (path: Path, barcode: BarcodeElement<T>) ->

                Box(Modifier
                    .size(
                        with(LocalDensity.current) {
                            // The click box takes the size of the path's bounding box, converted
                            // from pixels to dp.
                            DpSize(
                                path.getBounds().width.toDp(),
                                path.getBounds().height.toDp()
                            )
                        }
                    )
                    .layout { measurable, constraints ->
                        val pathRect = path.getBounds()
                        // The child is measured with the incoming constraints and then placed at
                        // the top-left corner of the path's bounds, in the overlay's pixel
                        // coordinates.
                        val placeable = measurable.measure(
                            constraints = constraints
                        )
                        layout(placeable.width, placeable.height) {
                            // place keeps x absolute in right-to-left layouts.
                            placeable.place(
                                x = pathRect.left.toInt(),
                                y = pathRect.top.toInt()
                            )
                        }
                    }
                    .clickable { onClick(barcode.barcodeItem) }) {

                }

                // No caller view is shown until getData has produced a value for this element.
                barcode.data?.let {
                    view(
                        path,
                        barcode.barcodeItem,
                        it,
                        barcode.shouldHighlight
                    )
                }
            }
        }
    }
}

/**
 * Maps each quad corner to fractions of the rotated frame size. For example, a 1280x720 frame
 * rotated 90 degrees has a bounding rect 720 wide and 1280 high, so corner (360,640) with a zero
 * finder rect becomes (0.5,0.5).
 */
internal fun mapBarcodePolygonToPointsArray(
    barcode: BarcodeItem, frameHeight: Int, frameWidth: Int, orientation: Int,
    finderRect: Rect, cameraModule: CameraModule, analyticFrameMirrored: Boolean
): List<PointF> {
    return barcode.quad.map { point ->
        // Get the matrix to account for the orientation and map the coordinates back.
        val frameRect = Rect(0f, 0f, frameWidth.toFloat(), frameHeight.toFloat())
        // The frame rect rotated about the origin may land at negative coordinates, but only its
        // width and height are used below.
        val resultRect = Rect.Zero.toAndroidRectF()
        val matrix = Matrix()
        matrix.setRotate(orientation.toFloat(), 0f, 0f)
        matrix.mapRect(resultRect, frameRect.toAndroidRectF())

        // Add the offset of the frame in the source. This needs to be added after the matrix, because
        // the offset is already in the correct orientation.
        val analyticsOriginX = finderRect.left
        // The finder offset is added to the raw corner before dividing by the rotated frame size.
        val analyticsOriginY = finderRect.top

        // Calculate the relative points on the mapped frame. These are needed to display
        // the analytics result on the preview view.
        val relativePoint = PointF(
            (point.x + analyticsOriginX) / resultRect.width(),
            (point.y + analyticsOriginY) / resultRect.height()
        )

        // We do not need to do anything additional for the back facing camera.
        if (cameraModule == CameraModule.FRONT && !analyticFrameMirrored) {
            // For the front facing camera, the image is mirrored.
            val mirrorMatrix = Matrix()
            // Mirrors about x = 0.5, so x becomes 1 - x: a corner at 0.2 moves to 0.8. This runs
            // only for the front camera when the analyzer frame is not already mirrored.
            mirrorMatrix.setScale(-1f, 1f, .5f, .5f)
            val points = FloatArray(2)
            mirrorMatrix.mapPoints(points, floatArrayOf(relativePoint.x, relativePoint.y))
            PointF(points[0], points[1])
        } else PointF(relativePoint.x, relativePoint.y)

    }
}

/**
 * Two items are the same barcode exactly when their globalIndex values match; the rest of the item
 * is ignored.
 */
internal fun compareBarcodeItems(barcodeItem: BarcodeItem, otherBarcodeItem: BarcodeItem): Boolean {
    return barcodeItem.globalIndex == otherBarcodeItem.globalIndex
}

/**
 * Refreshes the retention map in three steps whose order matters. Matching old entries are removed
 * first, because a put on a sorted map whose comparator finds an equal key would replace only the
 * value and keep the old item. Then every new item is stored with a fresh expiry. Finally, entries
 * whose expiry is earlier than now are dropped.
 */
internal fun processNewFrame(newBarcodes: List<BarcodeItem>, mapBarcodeValues: MutableMap<BarcodeItem, Long>) {
    // A single timestamp is used for all expiry and removal checks in this call.
    val currentTime = currentSyncTimeMillis()

    // Remove barcodes that are present in the current barcodes list, so they get replaced by the new items.
    mapBarcodeValues.entries.removeAll { entry ->
        newBarcodes.any { newBarcode -> compareBarcodeItems(entry.key, newBarcode) }
    }

    // Add new barcodes to the map.
    for (newBarcode in newBarcodes) {

        // Every item in the frame gets the same expiry, current time plus retainBarcodeTimeoutMs.
        val expirationTime = currentTime + retainBarcodeTimeoutMs

        // Set expires time to 700ms from now.
        mapBarcodeValues.put(newBarcode, expirationTime)
    }

    // Remove barcodes that are expired.
    mapBarcodeValues.entries.removeAll { it.value < currentTime }
}

/**
 * Retargets an element's springs to its current polygon and marks the element visible.
 */
fun <T> animateToPolygon(
    barcodeElement: BarcodeElement<T>,
    polygonHelper: PolygonViewHelper
) {
    // A hidden element first has its drawn points set straight to the new polygon. That way the
    // spring starts at the destination instead of sliding over from a stale position.
    if (!barcodeElement.shouldDrawPolygon) {
        // When going visible from invisible state we instantly set points update,
        // so we start animation with polygon update complete.
        // If we don't do that we can go in incorrect position to new location.
        polygonHelper.polygonToPoints(barcodeElement.polygon, barcodeElement.points)
    }

    barcodeElement.shouldDrawPolygon = true
    // Writes the target coordinates into animationPoints. Then the animator at index i is sent to
    // the value at index i.
    polygonHelper.polygonToPoints(barcodeElement.polygon, barcodeElement.animationPoints)

    barcodeElement.animators.forEachIndexed { index, animator ->
        animator.animateToFinalPosition(barcodeElement.animationPoints[index])
    }
}

/**
 * Reads points as x,y pairs: the first pair starts the path, each later pair adds a line, and
 * close() joins the last corner back to the first. For example, four corners (eight floats) give
 * one move, three lines and a closing edge. The array must hold at least one pair and an even
 * count.
 */
fun updatePath(points: FloatArray): Path {
    return androidx.compose.ui.graphics.Path().apply {
        reset()
        moveTo(points[0], points[1])
        val pathPoints = mutableListOf<PointF>()
        for (i in 2 until points.size step 2) {
            pathPoints.add(PointF(points[i], points[i + 1]))
            lineTo(points[i], points[i + 1])
        }
        pathPoints.add(
            PointF(
                points[points.lastIndex - 1],
                points[points.lastIndex]
            )
        )
        close()
    }
}

/** Flattens corners into x,y pairs, the form [updatePath] and the springs work on. */
internal fun List<PointF>.mapToFloatArray(): FloatArray =
    FloatArray(size * 2).also { array ->
        forEachIndexed { i, point ->
            array[2 * i] = point.x
            // Corner i lands at indices 2i and 2i+1, so three corners fill six floats, with the
            // last y at index 5.
            array[2 * i + 1] = point.y
        }
    }

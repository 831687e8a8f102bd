/*
 * Wraps composable content in a box that scales and translates it from a ZoomableState, driven by
 * pinch and pan gestures and an optional animated double tap. The measure step records the
 * content's size into two int states, and a LaunchedEffect hands those states to
 * state.updateZoomState whenever the size or the scale changes. A gesture loop
 * (detectTransformations running detectZoom once per gesture) reports zoom and pan deltas only
 * after touch slop is passed, and the layout forwards them to the state together with the first
 * pointer's time and position. The graphicsLayer then applies the state's scale and translation
 * when drawing.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlin.math.abs

@Composable
fun ZoomableLayout(
    state: ZoomableState,
    modifier: Modifier = Modifier,
    zoomEnabled: Boolean = true,
    doubleTapScale: (() -> Float)? = null,
    doubleTapTransition: (() -> Offset)? = null,
    onBeforeDoubleTapScale: (() -> Unit)? = null,
    onFinishDoubleTapScale: (() -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit
) {
    // Gesture callbacks are plain lambdas, so suspend state calls are launched in this
    // composition-bound scope.
    val scope = rememberCoroutineScope()
    BoxWithConstraints(modifier = modifier) {
        // Holds 0 until the first measure pass writes the content size.
        val relativeParentWidth = remember { mutableIntStateOf(0) } // to stay relative to layout size
        val relativeParentHeight = remember { mutableIntStateOf(0) }
        // The MutableIntState objects themselves are passed, so the state can read the latest size
        // rather than a snapshot.
        LaunchedEffect(relativeParentHeight.intValue, relativeParentWidth.intValue, state.scale) {
            state.updateZoomState(parentWidth = relativeParentWidth, parentHeight = relativeParentHeight)
        }
        // Without a doubleTapScale, or with zoom disabled, no tap detector is installed at all.
        val doubleTapModifier = if (doubleTapScale != null && zoomEnabled) {
            Modifier.pointerInput("doubleTap") {
                detectTapGestures(
                    onDoubleTap = {
                        scope.launch {
                            onBeforeDoubleTapScale?.invoke()
                            // Translation and scale animate concurrently, and awaitAll makes
                            // onFinishDoubleTapScale wait for both; with no doubleTapTransition,
                            // the first async completes immediately.
                            listOf(
                                async { doubleTapTransition?.let { state.animateTranslationTo(it.invoke()) } },
                                async { state.animateScaleTo(doubleTapScale.invoke()) },
                            ).awaitAll()
                            onFinishDoubleTapScale?.invoke()
                        }
                    }
                )
            }
        } else {
            Modifier
        }
        val dragGestureModifier = Modifier.pointerInput("dragAndZoom") {
            detectTransformations(
                onTransform = { changes, zoom, pan ->
                    if (zoomEnabled) {
                        // Each transform event launches its own coroutine that runs drag, then
                        // zoom, then addPosition in that order.
                        scope.launch {
                            state.drag(pan)
                            state.onZoomChange(zoom)
                            // Only the first pointer's timestamp and position are recorded, even
                            // during a multi-finger pinch.
                            changes.firstOrNull()?.let {
                                state.addPosition(it.uptimeMillis, it.position)
                            }
                        }
                    }
                },
                onDragCancel = {
                    if (zoomEnabled) {
                        // Reached when another handler consumed an event mid-gesture, so the state
                        // is told the drag ended.
                        scope.launch {
                            state.dragEnd()
                        }
                    }
                }
            )
        }.then(doubleTapModifier)

        // Measures the content with the incoming constraints and publishes its size before placing
        // it.
        val measureModifier = Modifier.layout { measurable, constraints ->
            val placeable = measurable.measure(constraints)
            relativeParentHeight.intValue = placeable.height
            relativeParentWidth.intValue = placeable.width

            // The layout takes the full available size and centers the content in it
            val measuredWidth = constraints.maxWidth
            val measuredHeight = constraints.maxHeight

            layout(measuredWidth, measuredHeight) {
                // Centers the content; for example, with max 1000x800 and content 600x400 it is
                // placed at (200, 200).
                placeable.placeRelative(
                    x = (measuredWidth - placeable.width) / 2,
                    y = (measuredHeight - placeable.height) / 2
                )
            }
        }

        // Apply scale and offset to the content layout's graphicsLayer
        Box(
            modifier = dragGestureModifier
                .then(measureModifier)
                .graphicsLayer {
                    // Values are read inside the layer block, so state changes redraw the layer
                    // without recomposing the content.
                    scaleX = state.scale
                    scaleY = state.scale
                    translationX = state.translateX
                    translationY = state.translateY
                },
            contentAlignment = Alignment.TopStart,
        ) {
            content()
        }
    }
}

private suspend fun PointerInputScope.detectTransformations(
    onTransform: (changes: List<PointerInputChange>, zoomChange: Float, panChange: Offset) -> Unit,
    onDragStart: (Offset) -> Unit = {},
    onDragCancel: () -> Unit = {},
) {
    // A fresh detectZoom runs for each gesture, so the accumulated zoom, pan and slop flags reset
    // on every new touch.
    awaitEachGesture {
         detectZoom(
             onTransform = { changes, zoomChange, panChange ->
                 onTransform(changes, zoomChange, panChange)
             },
             onDragStart = { pan -> onDragStart(pan) },
             onDragCancel = onDragCancel
        )
    }
}

/**
 * Detects zoom and pan gestures. Calls [onDragStart] once the touch slop is passed
 * and [onDragCancel] when the event has already been consumed.
 */
private suspend fun AwaitPointerEventScope.detectZoom(
    onTransform: (changes: List<PointerInputChange>, zoomChange: Float, panChange: Offset) -> Unit,
    onDragStart: (Offset) -> Unit = {},
    onDragCancel: () -> Unit = {},
) {
    // zoom and pan accumulate only until touch slop is passed; afterwards the per-event deltas are
    // reported directly.
    var zoom = 1f
    var pan = Offset.Zero
    var pastTouchSlop = false
    val touchSlop = viewConfiguration.touchSlop
    // Accepts a down already consumed by another handler, such as the double-tap detector, so
    // pinching still starts.
    awaitFirstDown(requireUnconsumed = false)
    while (true) {
        val event = awaitPointerEvent()
        // A change consumed by any other handler cancels the whole gesture for this detector.
        val canceled = event.changes.any { it.isConsumed }
        if (!canceled) {
            val zoomChange = event.calculateZoom()
            val panChange = event.calculatePan()
            if (!pastTouchSlop) {
                zoom *= zoomChange
                pan += panChange
                val centroidSize = event.calculateCentroidSize(useCurrent = false)
                // The zoom is converted to pixels; for example, a cumulative zoom of 1.1 with a
                // centroid size of 200 px gives 20 px, which is compared against touchSlop.
                val zoomMotion = abs(1 - zoom) * centroidSize
                val panMotion = pan.getDistance()
                if (zoomMotion > touchSlop || panMotion > touchSlop) {
                    onDragStart.invoke(pan)
                    pastTouchSlop = true
                }
            }
            if (pastTouchSlop) {
                // Events with no zoom or pan are not forwarded.
                if (zoomChange != 1f || panChange != Offset.Zero) {
                    onTransform(event.changes, zoomChange, panChange)
                }
                // Moved changes are consumed so that other handlers see the motion as taken by
                // this gesture.
                event.changes.forEach {
                    if (it.positionChanged()) {
                        it.consume()
                    }
                }
            }
        } else {
            onDragCancel.invoke()
        }
        // The loop ends on cancellation or once every pointer is lifted.
        if (canceled || event.changes.none { it.pressed }) {
            break
        }
    }
}

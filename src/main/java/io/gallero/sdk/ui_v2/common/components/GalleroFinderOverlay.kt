/*
 * Draws a dimmed overlay with a rounded, transparent finder window, and places caller-supplied
 * slots above, inside and below that window. A shared FinderCoreMath is attached to the camera
 * view found under the hosting view and detached on dispose. The math object is fed the container
 * size, preferred finder size, aspect ratio and insets, all converted to pixels. Each input change
 * calls recalculate(), and the delegate writes the resulting insets into outputBound. Reading
 * outputBound during composition recomposes the window and slots at their new position.
 */
package io.gallero.sdk.ui_v2.common.components

import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import androidx.core.graphics.Insets
import androidx.core.view.children
import io.gallero.sdk.camera.FinderMathRecalculateDelegate
import io.gallero.sdk.ui.camera.FinderCoreMath
import io.gallero.sdk.ui.camera.GalleroCameraXView
import io.gallero.sdk.ui.camera.mock.GalleroFenriZoView

/**
 * Depth-first search of descendants in child order, returning the first GalleroCameraXView or
 * GalleroFenriZoView. A child is tested before its subtree is searched, and the receiver itself is
 * never tested. Returns null for a non-ViewGroup or when nothing matches.
 */
internal fun View.getCameraView(): View? {
    if (this is ViewGroup) {
        children.toList().forEach { child ->
            if (child is GalleroCameraXView || child is GalleroFenriZoView) {
                return child
            } else if (child is ViewGroup) {
                val cameraView = child.getCameraView()
                if (cameraView != null) {
                    return cameraView
                }
            }
        }
    }
    return null
}

@Composable
fun GalleroFinderOverlay(
    modifier: Modifier = Modifier.fillMaxSize(),
    configuration: IFinderConfiguration,
) {
    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current
    val finderCoreMath = remember { FinderCoreMath() }
    val view = LocalView.current

    // The constant key runs this only once while the composable stays in composition, so the
    // camera view is looked up at that moment only.
    LaunchedEffect(key1 = "finder_math_init") {
        view.getCameraView()?.let {
            when (it) {
                is GalleroCameraXView -> it.finderCoreMath = finderCoreMath
                is GalleroFenriZoView -> it.finderCoreMath = finderCoreMath
                else -> {

                }
            }
        }

    }
    // Clears the reference on the same kind of lookup, so a camera view that outlives this overlay
    // keeps no hold on the remembered math object.
    DisposableEffect(key1 = "finder_math_deinit") {
        onDispose {
            view.getCameraView()?.let {
                when (it) {
                    is GalleroCameraXView -> it.finderCoreMath = null
                    is GalleroFenriZoView -> it.finderCoreMath = null
                    else -> {

                    }
                }
            }
        }
    }
    BoxWithConstraints(modifier = modifier) {
        // Insets of (0, 0, maxWidth, maxHeight) give a zero-sized finder before the first
        // recalculation. For example, with maxWidth 1080 px the width becomes 1080 - 1080 - 0 = 0.
        val outputBound = remember { mutableStateOf(Insets.of(0, 0, constraints.maxWidth, constraints.maxHeight)) }
        // finderCoreMath is remembered, so this key never changes and the delegate is installed
        // once; every recalculation then replaces outputBound and triggers recomposition.
        LaunchedEffect(key1 = finderCoreMath) {
            finderCoreMath.onRecalculateDelegate = object: FinderMathRecalculateDelegate {
                override fun onRecalculate(calculatedInset: Insets) {
                    outputBound.value = calculatedInset
                }
            }
        }
        // Keyed on constraints, so a resize of the container pushes the new pixel bounds and
        // recomputes.
        LaunchedEffect(constraints) {
            finderCoreMath.measuredHeight = constraints.maxHeight
            finderCoreMath.measuredWidth = constraints.maxWidth
            finderCoreMath.recalculate()
        }
        LaunchedEffect(
            configuration.preferredMaxWidth,
            configuration.preferredMaxHeight,
            configuration.aspectRatio,
            configuration.previewInsets
        ) {
            // A null preferred size is passed as -1, and a set one is converted from dp to whole
            // pixels.
            finderCoreMath.targetMaxWidth = configuration.preferredMaxWidth?.run {
                with(density) { toPx().toInt() }
            } ?:-1
            finderCoreMath.targetMaxHeight = configuration.preferredMaxHeight?.run {
                with(density) { toPx().toInt() }
            } ?: -1
            // The single configured ratio is wrapped in a one-element list.
            finderCoreMath.requiredAspectRatiosInternal = listOf(configuration.aspectRatio)
            // Left and right are resolved with the current layout direction, so in right-to-left
            // layouts the start and end paddings land on the mirrored sides.
            finderCoreMath.finderInsets = Insets.of(
                with(density) { configuration.previewInsets.calculateLeftPadding(layoutDirection).toPx().toInt() }
                ,with(density) { configuration.previewInsets.calculateTopPadding().toPx().toInt() }
                ,with(density) { configuration.previewInsets.calculateRightPadding(layoutDirection).toPx().toInt() }
                ,with(density) { configuration.previewInsets.calculateBottomPadding().toPx().toInt() }
            )
            finderCoreMath.recalculate()
        }
        // Kept as a separate effect so that a change to the safe area alone does not re-apply the
        // finder settings above.
        LaunchedEffect(configuration.safeAreaInsets) {
            finderCoreMath.safeAreaInsets =
                Insets.of(
                    with(density) { configuration.safeAreaInsets.calculateLeftPadding(layoutDirection).toPx().toInt() }
                    ,with(density) { configuration.safeAreaInsets.calculateTopPadding().toPx().toInt() }
                    ,with(density) { configuration.safeAreaInsets.calculateRightPadding(layoutDirection).toPx().toInt() }
                    ,with(density) { configuration.safeAreaInsets.calculateBottomPadding().toPx().toInt() }
                )
            finderCoreMath.recalculate()
        }
        val deviceHeight = with(density) { constraints.maxHeight.toDp() }
        val deviceWidth = with(density) { constraints.maxWidth.toDp() }
        // outputBound holds distances from each container edge in pixels, converted here to dp for
        // layout.
        val top = with(density) { outputBound.value.top.toDp() }
        val bottom = with(density) { outputBound.value.bottom.toDp() }
        val left = with(density) { outputBound.value.left.toDp() }
        val right = with(density) { outputBound.value.right.toDp() }
        // This is the finder's right edge coordinate, not a width. For example, with a 400 dp
        // container, left 20 and right 20, boxWidth is 380 and boxFinderWidth is 360.
        val boxWidth = deviceWidth - right
        val boxFinderWidth = deviceWidth - right - left
        val boxHeight = deviceHeight - bottom
        val boxFinderHeight = deviceHeight - bottom - top
        Box(modifier = Modifier.fillMaxSize()) {
            Canvas(
                modifier = Modifier.fillMaxSize()
            ) {
                val canvas = this.drawContext.canvas
                val rect = Rect(
                    left = 0.0f,
                    top = 0.0f,
                    right = size.width,
                    bottom = size.height
                )
                val paint = Paint()
                // Fills the overlay in its own layer and clears the finder hole out of it.
                try {
                    // Drawing into a separate layer confines the Clear blend to the overlay
                    // pixels, so the hole becomes transparent when the layer is composited instead
                    // of erasing what lies under the Canvas.
                    canvas.saveLayer(rect, paint)
                    drawRect(
                        color = configuration.overlayColor,
                        topLeft = Offset(x = 0f, y = 0f),
                        size = Size(width = size.width, height = size.height)
                    )
                    drawRoundRect(
                        color = Color.White,
                        topLeft = Offset(x = left.toPx(), y = top.toPx()),
                        size = Size(width = boxFinderWidth.toPx(), height = boxFinderHeight.toPx()),
                        cornerRadius = CornerRadius(x = with(density) { configuration.cornerRadius.toPx() }),
                        blendMode = BlendMode.Clear
                    )
                } finally {
                    // Runs in finally so that the layer is restored even when drawing throws.
                    canvas.restore()
                }
            }
            // DpRect takes left, top, right and bottom, so the finder's edge coordinates are
            // passed. This layer sits above the dimmed canvas but below the slot boxes that
            // follow.
            configuration.bottomLayer?.invoke(DpRect(left, top,boxWidth, boxHeight))
        }
        // Spans from the bottom of the safe area to the finder's top edge. For example, with top
        // 120 dp and a safe top of 24 dp, the box is 96 dp tall at y = 24.
        Box(
            modifier = Modifier
                .offset(x = 0.0.dp, y = configuration.safeAreaInsets.calculateTopPadding())
                .height(top - configuration.safeAreaInsets.calculateTopPadding())
                .fillMaxWidth()
                .semantics(mergeDescendants = false) {
                    testTag = "BOTTOM_SLOT_VIEW_FINDER"
                    testTagsAsResourceId = true
                }
        ) {
            configuration.topContent?.invoke()
        }
        // Sized and placed exactly on the cleared window, so finderContent lines up with the
        // transparent hole.
        Box(
            modifier = Modifier
                .offset(x = left, y = top)
                .size(width = boxFinderWidth, height = boxFinderHeight)
                .semantics(mergeDescendants = false) {
                    testTag = "VIEW_FINDER"
                    testTagsAsResourceId = true
                }
        ) {
            configuration.finderContent?.invoke()
        }
        // Starts at the finder's bottom edge, which equals deviceHeight - bottom, and stops at the
        // bottom safe-area padding.
        Box(modifier = Modifier
            .offset(x = 0.0.dp, y = top + boxFinderHeight)
            .fillMaxWidth()
            .height(bottom - configuration.safeAreaInsets.calculateBottomPadding())
            .semantics(mergeDescendants = false) {
                testTag = "TOP_SLOT_VIEW_FINDER"
                testTagsAsResourceId = true
            }
        ) {
            configuration.bottomContent?.invoke()
        }
        // Composed last, so it is drawn above the overlay and all three slots, and receives the
        // same finder rectangle as bottomLayer.
        Box(modifier = Modifier.fillMaxSize()) {
            configuration.topLayer?.invoke(DpRect(left, top, boxWidth, boxHeight))
        }
    }
}

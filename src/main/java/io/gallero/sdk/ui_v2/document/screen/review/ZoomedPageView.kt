/*
 * Shows a page image in a full-screen overlay that grows out of the page's on-screen element and
 * shrinks back into it on close. One boolean appeared state drives a transition that fades the
 * background and slides the image between the element's center offset and the screen center.
 * ReviewZoomedPageView and the close-button layout share that state and one ZoomableState. Closing
 * sets the state to false, runs the scale and translation reset animations together, and waits for
 * the transition before calling the caller's onClose.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import android.graphics.PointF
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateOffset
import androidx.compose.animation.core.animateOffsetAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.semantics.isTraversalGroup
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.StatusBarSpacer
import io.gallero.sdk.ui_v2.common.components.LocalGalleroZoomElementScope
import io.gallero.sdk.ui_v2.common.utils.GalleroImageUri
import io.gallero.sdk.ui_v2.document.components.ZoomableImage
import io.gallero.sdk.ui_v2.document.configuration.ZoomOverlay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
internal fun ReviewZoomedPageView(
    modifier: Modifier = Modifier,
    config: ZoomOverlay,
    pageData: ZoomablePage,
    maxScale: Float = 4f,
    minScale: Float = 1f,
    appearScale: Float = 1f,
    doubleTapScale: Float = 2f,
    appearedState: MutableState<Boolean> = remember { mutableStateOf(false) },
    onClose: () -> Unit
) {
    val scope = rememberCoroutineScope()

    // Each change of appearedState.value restarts both transition animations, so false to true
    // animates in and true to false animates out.
    val transition = updateTransition(appearedState.value, label = "previewTransition")

    // Alpha runs from 0 when hidden to the overlay color's own alpha when shown, and is applied as
    // a layer alpha over a background already drawn in that color.
    val alpha by transition.animateFloat(
        transitionSpec = {
            tween(durationMillis = 350, easing = FastOutSlowInEasing)
        },
        label = "backgroundAlpha"
    ) { state ->
        if (state) config.overlayColor.colorOrPalette().alpha else 0f
    }
    BoxWithConstraints(modifier.semantics { isTraversalGroup = true }) {
        // Measured in pixels, the same unit as the element offsets it is compared with.
        val screenWidth = constraints.maxWidth.toFloat()
        val screenHeight = constraints.maxHeight.toFloat()
        Box(
            Modifier
                .fillMaxSize()
                .alpha(alpha)
                .background(config.overlayColor.colorOrPalette())
        )
        // The scope maps page uuids to the (offset, size) of each page element as laid out on
        // screen.
        val elementScope = LocalGalleroZoomElementScope.current
        // Offset of the page element's center from the screen center, plus the element size
        val offsetAndSize = elementScope.mapOf.entries.firstOrNull {
            it.key == pageData.uuid
        }?.let {
            val (offset, size) = it.value
            val pointF = PointF(
                offset.x + size.width / 2,
                offset.y + size.height / 2
            )
            // Example: an element at (100, 200) sized 200x400 on a 1080x1920 screen has its center
            // at (200, 400), giving an offset of (-340, -560). With no entry for the uuid, the
            // offset is zero and the size null, so the image starts at the center with no size
            // limit.
            Pair(Offset(pointF.x - screenWidth / 2f, pointF.y - screenHeight / 2f), size)
        } ?: Pair(Offset(0f, 0f), null)

        val zoomableState = rememberZoomableState(minScale, maxScale)

        // When hidden, the image sits over its source element; when shown, it sits centered with
        // no translation.
        val targetOffset by transition.animateOffset(
            transitionSpec = {
                tween(durationMillis = 350, easing = FastOutSlowInEasing)
            },
            label = "targetOffset"
        ) { state ->
            when (state) {
                true -> Offset.Zero
                false -> offsetAndSize.first
            }
        }
        // Adds the default spring on top of the tween-driven target, so the image's movement is
        // smoothed a second time.
        val animatedOffset by animateOffsetAsState(
            targetValue = Offset(targetOffset.x, targetOffset.y),
            label = "",
        )
        // The Unit key runs the appear animation only once, on first composition.
        LaunchedEffect(Unit) {
            appearEffect(
                appearedState = appearedState,
                zoomableState = zoomableState,
                appearScale = appearScale
            )
        }
        // The image's double-tap limit is doubleTapScale, while the state's own bound is maxScale.
        ZoomableImage(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    translationX = animatedOffset.x
                    translationY = animatedOffset.y
                },
            GalleroImageUri(pageData.uri),
            zoomableState,
            minScale = minScale,
            maxScale = doubleTapScale,
            maxSize = offsetAndSize.second
        )

        // Holds the running close job so repeated calls while it is active start nothing new.
        val closeJobState = remember { mutableStateOf<Job?>(null) }
        val onClose: () -> Unit = remember(scope, appearedState, zoomableState, minScale, transition, onClose) {
            {
                // A finished or missing job lets a new close sequence start.
                if (closeJobState.value?.isActive != true) closeJobState.value = scope.launch {
                    appearedState.value = false
                    awaitAll(
                        async { zoomableState.animateScaleTo(minScale) },
                        async { zoomableState.animateTranslationTo(Offset.Zero) }
                    )
                    // Polls until the fade and slide finish, so the caller's onClose runs only
                    // after the image is back over its element.
                    while (transition.isRunning) {
                        delay(10)
                    }
                    onClose()
                }
            }
        }

        ZoomCancelButtonLayout(
            config = config,
            scope = { scope },
            appearedState = appearedState,
            zoomState = zoomableState,
            minScale = minScale,
            onClose = onClose
        )
    }
}

/**
 * Draws the close button in the top end corner below the status bar. On a click, it resets zoom
 * and hides the overlay before calling onClose.
 */
@Composable
internal fun ZoomCancelButtonLayout(
    config: ZoomOverlay,
    scope: () -> CoroutineScope,
    appearedState: MutableState<Boolean>,
    zoomState: ZoomableState,
    minScale: Float,
    onClose: () -> Unit
) {
    // Unlike the outer guard, this one only checks for null, and it is set back to null once the
    // launched body completes.
    var onCloseJobState = remember { mutableStateOf<Job?>(null) }
    val onClose = remember(scope, appearedState, zoomState, minScale, onClose) {
        {
            if (onCloseJobState.value == null) {
                // The scope is read through a lambda at click time rather than captured when
                // composed.
                onCloseJobState.value = scope().launch {
                    appearedState.value = false
                    // Translation and scale reset run at the same time, and the close waits for
                    // both.
                    zoomState.let { listOf(async { it.animateTranslationTo(Offset.Zero) }, async { it.animateScaleTo(minScale) }) }
                        .awaitAll()
                    // Called after the reset animations, this is the lambda passed in, which in
                    // ReviewZoomedPageView starts its own close sequence.
                    onClose()
                    onCloseJobState.value = null
                }
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        StatusBarSpacer()
        // The row is at least 56dp tall, with the button centered vertically and held 12dp from
        // the end edge.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp)
                .padding(end = 12.dp),
            contentAlignment = Alignment.CenterEnd
        ) {
            GalleroButton(
                config = config.closeButton,
                vector = Icons.Default.Close,
                onClick = onClose
            )
        }
    }
}

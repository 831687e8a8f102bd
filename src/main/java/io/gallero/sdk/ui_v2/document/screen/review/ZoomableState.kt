package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.util.VelocityTracker
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Creates a [ZoomableState] that is remembered across recompositions and restored via [ZoomableState.Saver].
 */
@Composable
internal fun rememberZoomableState(
        zoom: Float = 1f,
        maxZoom: Float = Float.MAX_VALUE,
        offsetX: Float = 0f,
        offsetY: Float = 0f
): ZoomableState {
    // Arguments only seed the first composition. Afterwards the remembered or restored state wins,
    // and later argument changes are ignored.
    return rememberSaveable(saver = ZoomableState.Saver) {
        ZoomableState(
                zoom,
                maxZoom,
                offsetX,
                offsetY
        )
    }
}

/**
 * Zoom and pan of a [ZoomableLayout]'s content: [scale] between 1 and [maxScale], and a translation
 * kept within the bounds where the scaled content still covers its layout (no panning at scale 1).
 * Gestures move it at once ([drag], [onZoomChange]); a released drag flings on with the velocity
 * of the recorded pointer positions ([addPosition], [dragEnd]); a double tap animates it
 * ([animateScaleTo], [animateTranslationTo]).
 */
@Stable
class ZoomableState(
    initialScale: Float = 1f,
    val maxScale: Float = Float.MAX_VALUE,
    initialTranslateX: Float = 0f,
    initialTranslateY: Float = 0f,
) {
    private val _scale = Animatable(initialScale.coerceIn(1f, maxScale))
    private val _translateX = Animatable(initialTranslateX)
    private val _translateY = Animatable(initialTranslateY)
    private val velocityTracker = VelocityTracker()

    /** The size of the unscaled content, which the translation bounds are computed from. */
    private var contentWidth = 0
    private var contentHeight = 0

    val scale: Float get() = _scale.value
    val translateX: Float get() = _translateX.value
    val translateY: Float get() = _translateY.value

    /**
     * Takes the content's measured size and clamps the translation to the bounds of the current
     * scale: the content may move by half of what the scaling added on each axis.
     */
    suspend fun updateZoomState(parentWidth: MutableIntState, parentHeight: MutableIntState) {
        contentWidth = parentWidth.intValue
        contentHeight = parentHeight.intValue
        updateBounds()
    }

    private suspend fun updateBounds() {
        val maxX = (contentWidth * (scale - 1f) / 2f).coerceAtLeast(0f)
        val maxY = (contentHeight * (scale - 1f) / 2f).coerceAtLeast(0f)
        _translateX.updateBounds(-maxX, maxX)
        _translateY.updateBounds(-maxY, maxY)
        _translateX.snapTo(_translateX.value.coerceIn(-maxX, maxX))
        _translateY.snapTo(_translateY.value.coerceIn(-maxY, maxY))
    }

    /** Moves the content by [pan], within the bounds. */
    suspend fun drag(pan: Offset) {
        _translateX.snapTo(translateX + pan.x)
        _translateY.snapTo(translateY + pan.y)
    }

    /** Multiplies the scale by a pinch's [zoom] factor, kept between 1 and [maxScale]. */
    suspend fun onZoomChange(zoom: Float) {
        _scale.snapTo((scale * zoom).coerceIn(1f, maxScale))
        updateBounds()
    }

    /** Records a pointer position of the running drag, for the fling of [dragEnd]. */
    fun addPosition(timeMillis: Long, position: Offset) {
        velocityTracker.addPosition(timeMillis, position)
    }

    /** Ends a drag: the content flings on with the drag's velocity, decaying, within the bounds. */
    suspend fun dragEnd() {
        val velocity = velocityTracker.calculateVelocity()
        velocityTracker.resetTracking()
        coroutineScope {
            launch { _translateX.animateDecay(velocity.x, exponentialDecay()) }
            launch { _translateY.animateDecay(velocity.y, exponentialDecay()) }
        }
    }

    /** Animates the scale to [target], kept between 1 and [maxScale]. */
    suspend fun animateScaleTo(target: Float) {
        _scale.animateTo(target.coerceIn(1f, maxScale))
        updateBounds()
    }

    /** Animates the translation to [offset], within the bounds of the current scale. */
    suspend fun animateTranslationTo(offset: Offset) {
        coroutineScope {
            launch { _translateX.animateTo(offset.x) }
            launch { _translateY.animateTo(offset.y) }
        }
    }

    companion object {
        /** Saves scale, maximum and translation, so the zoom survives recreation. */
        val Saver: Saver<ZoomableState, *> = listSaver(
            save = { listOf(it.scale, it.maxScale, it.translateX, it.translateY) },
            restore = { ZoomableState(it[0], it[1], it[2], it[3]) },
        )
    }
}

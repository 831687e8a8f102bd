package io.gallero.sdk.ui_v2.document.components

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.grid.LazyGridItemInfo
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The drag-to-reorder state of a lazy vertical grid (see [reorderableVerticalGrid] and
 * [DraggableItem]): a long press picks up the item under the finger ([draggedItem]), moving it
 * marks the item under the finger as the drop target ([hoveredItem]) and offsets the picked-up
 * copy by [viewOffsetX]/[viewOffsetY]; releasing it calls [onMove] with both indices. Dragging into
 * the top or bottom zone of the container ([dragToScrollZoneMaxSizePx], at most a third of its
 * height) scrolls the grid.
 */
class ReorderableGridState(
    val gridState: LazyGridState,
    private val scope: CoroutineScope,
    private val onMove: (from: Int, to: Int) -> Unit,
) {
    /** The item being dragged, null while nothing is. */
    val draggedItem: MutableState<LazyGridItemInfo?> = mutableStateOf(null)

    /** The item the dragged one would be dropped on, null while over none (or over itself). */
    val hoveredItem: MutableState<LazyGridItemInfo?> = mutableStateOf(null)

    /** The grid's size, set by [reorderableVerticalGrid]; it decides the scroll zones. */
    val containerSize: MutableState<IntSize> = mutableStateOf(IntSize.Zero)

    /** How far the dragged copy has moved from where it was picked up, in pixels. */
    val viewOffsetX = mutableFloatStateOf(0f)
    val viewOffsetY = mutableFloatStateOf(0f)

    /** Where the finger is, in the grid's coordinates. */
    private var pointer = Offset.Zero
    private var scrollJob: Job? = null

    /** Picks up the item under [offset], if any. */
    fun onDragStart(offset: Offset) {
        pointer = offset
        draggedItem.value = itemAt(offset)
        hoveredItem.value = null
        viewOffsetX.floatValue = 0f
        viewOffsetY.floatValue = 0f
    }

    /** Moves the dragged copy by [delta], updates the drop target and scrolls near the edges. */
    fun onDrag(delta: Offset) {
        val dragged = draggedItem.value ?: return
        pointer += delta
        viewOffsetX.floatValue += delta.x
        viewOffsetY.floatValue += delta.y
        hoveredItem.value = itemAt(pointer)?.takeIf { it.index != dragged.index }
        scrollNearEdges()
    }

    /** Drops the dragged item on the hovered one: [onMove] gets both indices. */
    fun onDragEnd() {
        val from = draggedItem.value?.index
        val to = hoveredItem.value?.index
        reset()
        if (from != null && to != null && from != to) {
            onMove(from, to)
        }
    }

    /** Puts the dragged item back where it was. */
    fun onDragCancel() = reset()

    private fun reset() {
        scrollJob?.cancel()
        draggedItem.value = null
        hoveredItem.value = null
        viewOffsetX.floatValue = 0f
        viewOffsetY.floatValue = 0f
    }

    private fun itemAt(offset: Offset): LazyGridItemInfo? =
        gridState.layoutInfo.visibleItemsInfo.firstOrNull { item ->
            offset.x.toInt() in item.offset.x until item.offset.x + item.size.width &&
                offset.y.toInt() in item.offset.y until item.offset.y + item.size.height
        }

    /**
     * Scrolls by how deep the finger is in the top or bottom zone: 0 at the zone's inner edge up to
     * a tenth of the zone per drag event at the container's edge.
     */
    private fun scrollNearEdges() {
        val height = containerSize.value.height.toFloat()
        val zone = minOf(dragToScrollZoneMaxSizePx, height / 3f)
        if (zone <= 0f) return
        val depth = when {
            pointer.y < zone -> pointer.y - zone
            pointer.y > height - zone -> pointer.y - (height - zone)
            else -> 0f
        }
        if (depth == 0f || scrollJob?.isActive == true) return
        scrollJob = scope.launch {
            gridState.scrollBy(depth / 10f)
            // The items moved under the finger, so the drop target is looked up again.
            draggedItem.value?.let { dragged -> hoveredItem.value = itemAt(pointer)?.takeIf { it.index != dragged.index } }
        }
    }
}

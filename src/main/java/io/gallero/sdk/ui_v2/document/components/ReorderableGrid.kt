package io.gallero.sdk.ui_v2.document.components

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import kotlinx.coroutines.CoroutineScope

const val dragToScrollZoneMaxSizePx = 300f

@Composable
fun LazyGridItemScope.DraggableItem(
    state: ReorderableGridState,
    element: Int,
    modifier: Modifier = Modifier,
    content: @Composable (ColumnScope.(isDragging: Boolean, index: Int) -> Unit),
) {
    var itemIndex = element
    // -1 stands for "no item"; element indices start at 0, so no item matches while nothing is
    // dragged or hovered.
    val draggingIndex = state.draggedItem.value?.index ?: -1
    val draggedOverIndex = state.hoveredItem.value?.index ?: -1

    val itemModifier =
        when {
            // This is the index of the item that is currently being dragged.
            element == draggingIndex -> {
                // Hide the item that is being currently dragged.
                androidx.compose.ui.Modifier.graphicsLayer {
                    // The dragged item keeps its slot but draws nothing.
                    alpha = 0f
                }
            }

            // Items between the dragged item and the hovered item, after the dragged one.
            state.hoveredItem.value != null && element <= draggedOverIndex && element > draggingIndex -> {
                // Shift the current items which are between the dragged items
                // to the left.

                androidx.compose.ui.Modifier.graphicsLayer {
                    // We have to calculate the offset for which we have to shift the item
                    // to the left and also mapping the original index to the shifted index.
                    itemIndex = element - 1

                    val gridItemLayoutInfo =
                        state.gridState.layoutInfo.visibleItemsInfo
                            .firstOrNull { it.index == element }

                    val shiftedGridItemLayoutInfo =
                        state.gridState.layoutInfo.visibleItemsInfo
                            .firstOrNull { it.index == itemIndex }

                    if (shiftedGridItemLayoutInfo != null) {
                        // Moves the item onto its neighbour's slot: an item at x=200 whose target
                        // is at x=0 gets translationX = -(200 - 0) = -200. If the item itself is
                        // not visible, its offset counts as 0.
                        translationX =
                            -((gridItemLayoutInfo?.offset?.x ?: 0) - shiftedGridItemLayoutInfo.offset.x).toFloat()
                        translationY =
                            -((gridItemLayoutInfo?.offset?.y ?: 0) - shiftedGridItemLayoutInfo.offset.y).toFloat()
                        alpha = 1f
                    } else {
                        // Hide the item while its target position is not visible.
                        alpha = 0f
                    }
                }
            }

            // Mirror case: dragging 5 over 2 moves items 2, 3 and 4 one slot forward.
            state.hoveredItem.value != null && element >= draggedOverIndex && element < draggingIndex -> {
                // Shift the current items which are between the dragged items
                // to the right.

                androidx.compose.ui.Modifier.graphicsLayer {
                    // We have to calculate the offset for which we have to shift the item
                    // to the right and also mapping the original index to the shifted index.
                    itemIndex = element + 1

                    val gridItemLayoutInfo =
                        state.gridState.layoutInfo.visibleItemsInfo
                            .firstOrNull { it.index == element }

                    val shiftedItem =
                        state.gridState.layoutInfo.visibleItemsInfo
                            .firstOrNull { it.index == itemIndex }

                    if (shiftedItem != null) {
                        translationX =
                            -((gridItemLayoutInfo?.offset?.x ?: 0) - shiftedItem.offset.x).toFloat()
                        translationY =
                            -((gridItemLayoutInfo?.offset?.y ?: 0) - shiftedItem.offset.y).toFloat()
                        alpha = 1f
                    } else {
                        // Hide the item while its target position is not visible.
                        alpha = 0f
                    }
                }
            }

            else -> {
                // Items outside the dragged-to-hovered range are drawn unchanged.
                androidx.compose.ui.Modifier
            }
        }

    Column(
        modifier = modifier.then(itemModifier),
    ) {
        // isDragging is true only for the item whose index equals the dragged index.
        content(element == draggingIndex, itemIndex)
    }
}

@Composable
fun Modifier.reorderableVerticalGrid(
    key: Any?,
    reorderingState: ReorderableGridState,
): Modifier =
    this
        .onGloballyPositioned { layoutCoordinates ->
            reorderingState.containerSize.value = layoutCoordinates.size
        }.pointerInput(key) {
            // A long press is needed before dragging starts, so plain swipes still scroll the
            // grid.
            detectDragGesturesAfterLongPress(
                onDragStart = reorderingState::onDragStart,
                onDragEnd = reorderingState::onDragEnd,
                onDragCancel = reorderingState::onDragCancel,
                onDrag = { _, position -> reorderingState.onDrag(position) },
            )
        }

@Composable
fun rememberLazyVerticalGridReorderableState(
    state: LazyGridState = rememberSaveable(saver = LazyGridState.Saver) { LazyGridState() },
    onMove: (from: Int, to: Int) -> Unit = { _, _ -> },
    scope: CoroutineScope = rememberCoroutineScope(),
): ReorderableGridState =
    remember {
        // Built only once because remember has no keys, so a later state, scope or onMove is
        // ignored.
        ReorderableGridState(state, scope, onMove)
    }

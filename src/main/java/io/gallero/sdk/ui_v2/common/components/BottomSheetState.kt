package io.gallero.sdk.ui_v2.common.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Spacing kept between the floating action button and the content below it. */
val fabSpacing: Dp = 16.dp

/** Extra spacing under the floating action button where a bottom sheet peeks below it. */
val fabAdditionalSpacing: Dp = 8.dp

/** Where a bottom sheet rests. */
enum class BottomSheetValue {
    /** Not shown at all. */
    Hidden,

    /** Only its peek height shows. */
    Collapsed,

    /** Shown in full. */
    Expanded,
}

/**
 * The state of a [GalleroScaffold]'s bottom sheet; composition follows [currentValue].
 */
@Stable
class BottomSheetState(initialValue: BottomSheetValue) {

    var currentValue: BottomSheetValue by mutableStateOf(initialValue)
        private set

    val isExpanded: Boolean get() = currentValue == BottomSheetValue.Expanded

    val isCollapsed: Boolean get() = currentValue == BottomSheetValue.Collapsed

    val isVisible: Boolean get() = currentValue != BottomSheetValue.Hidden

    suspend fun expand() {
        currentValue = BottomSheetValue.Expanded
    }

    suspend fun collapse() {
        currentValue = BottomSheetValue.Collapsed
    }

    suspend fun hide() {
        currentValue = BottomSheetValue.Hidden
    }
}

/** The state a [GalleroScaffold] with a bottom sheet keeps. */
@Stable
class BottomSheetScaffoldState(val bottomSheetState: BottomSheetState)

@Composable
fun rememberBottomSheetState(initialValue: BottomSheetValue): BottomSheetState =
    remember { BottomSheetState(initialValue) }

@Composable
fun rememberBottomSheetScaffoldState(
    bottomSheetState: BottomSheetState = rememberBottomSheetState(BottomSheetValue.Collapsed),
): BottomSheetScaffoldState = remember(bottomSheetState) { BottomSheetScaffoldState(bottomSheetState) }

/*
 * Lays out a scanner screen by stacking its parts in one Box: the content at full size, the top
 * bar over it, and a bottom column holding the floating action button, an optional bottom sheet
 * and the bottom bar. The heights of both bars are measured in pixels with onSizeChanged and kept
 * in remembered state. Each new measurement recomposes the screen and changes the padding passed
 * to the content. The sheet's size follows the shared BottomSheetState, so calls such as expand or
 * hide change the layout on the next composition.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.FabPosition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The frame of a scanner screen: a top bar, the content (usually the camera), a bottom bar, a
 * floating action button and, with a [scaffoldState] and [sheetContent], a bottom sheet.
 *
 * With [isTopBarTransparent] the content runs under the top bar (the camera shows through it);
 * otherwise it starts below it. The content gets the space the bars take as padding.
 */
@Composable
fun GalleroScaffold(
    modifier: Modifier = Modifier,
    scaffoldState: BottomSheetScaffoldState? = null,
    topBar: @Composable () -> Unit = {},
    isTopBarTransparent: Boolean = false,
    bottomBar: @Composable () -> Unit = {},
    floatingActionButton: @Composable () -> Unit = {},
    floatingActionButtonPosition: FabPosition = FabPosition.End,
    sheetContent: (@Composable ColumnScope.() -> Unit)? = null,
    sheetPeekHeight: Dp = 56.dp,
    sheetShape: Shape = RectangleShape,
    sheetColor: Color = Color.White,
    backgroundColor: Color = Color.Transparent,
    content: @Composable (PaddingValues) -> Unit,
) {
    // Both heights start at 0, so the first frame passes no padding; the real values arrive only
    // after the bars have been measured.
    val density = LocalDensity.current
    var topBarHeight by remember { mutableIntStateOf(0) }
    var bottomBarHeight by remember { mutableIntStateOf(0) }
    // Converts the measured pixels to dp; for example, a top bar of 168 px at density 3 gives 56
    // dp of top padding.
    val topPadding = if (isTopBarTransparent) 0.dp else with(density) { topBarHeight.toDp() }
    val bottomPadding = with(density) { bottomBarHeight.toDp() }

    // Children draw in order, so the top bar and the bottom column lie over the content, not
    // beside it.
    Box(modifier = modifier.background(backgroundColor)) {
        Box(modifier = Modifier.fillMaxSize()) {
            content(PaddingValues(top = topPadding, bottom = bottomPadding))
        }
        // Records the top bar's height for the content's top padding.
        Box(modifier = Modifier.fillMaxWidth().onSizeChanged { topBarHeight = it.height }) {
            topBar()
        }
        // Holds the button, the sheet and the bottom bar from top to bottom, pinned to the
        // screen's bottom edge.
        Column(modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                contentAlignment = when (floatingActionButtonPosition) {
                    // Only Center is handled on its own; every other position puts the button at
                    // the end.
                    FabPosition.Center -> Alignment.Center
                    else -> Alignment.CenterEnd
                },
            ) {
                floatingActionButton()
            }
            val sheetState = scaffoldState?.bottomSheetState
            // The sheet is drawn only when sheet content and a scaffold state are both given and
            // the state is not Hidden.
            if (sheetContent != null && sheetState != null && sheetState.isVisible) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(if (sheetState.isExpanded) Modifier.wrapContentHeight() else Modifier.height(sheetPeekHeight))
                        .clip(sheetShape)
                        .background(sheetColor, sheetShape),
                    content = sheetContent,
                )
            }
            // Only the bottom bar is measured, so the bottom padding does not include the sheet or
            // the button above it.
            Box(modifier = Modifier.fillMaxWidth().onSizeChanged { bottomBarHeight = it.height }) {
                bottomBar()
            }
        }
    }
}

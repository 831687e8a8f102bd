/*
 * Shows caller content in a Material 3 modal bottom sheet driven by the showDialog flag, and
 * provides a drag-handle row to place inside such sheets. A LaunchedEffect keyed on the flag
 * either expands the remembered sheet state or runs a hide animation. onDismiss fires only once
 * that animation leaves the sheet invisible. While hiding, the sheet stays in composition so the
 * animation can play.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GalleroModalBottomSheetDialog(
    showDialog: Boolean,
    disableSwipeDismiss: Boolean = false,
    skipPartiallyExpanded: Boolean = true,
    shape: Shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
    insets: WindowInsets = WindowInsets(0.dp, 0.dp, 0.dp, 0.dp),
    maxWidth: Dp = 500.dp,
    scrimColor: Color = Color.Black.copy(alpha = .5f),
    backgroundColor: Color = Color.White,
    onDismiss: () -> Unit,
    content: @Composable () -> Unit
) {
    // Remembered once: the swipe-dismiss setting of the first composition applies.
    val confirmValueChange = remember { { state: SheetValue -> !disableSwipeDismiss } }
    // With skipPartiallyExpanded true, the default, the sheet has no half-open stop, so expand and
    // hide move only between fully open and hidden.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = skipPartiallyExpanded,
        confirmValueChange = confirmValueChange
    )
    val scope = rememberCoroutineScope()

    // This does nothing when swipe dismissal is disabled, because the confirm lambda then rejects
    // Hidden, and nothing when the sheet is already hidden. The completion handler also runs if
    // the hide job is cancelled, and the visibility check keeps onDismiss from firing while the
    // sheet still shows.
    val animateToDismiss = remember(sheetState, scope, onDismiss) {
        {
            if (confirmValueChange(SheetValue.Hidden) && sheetState.currentValue != SheetValue.Hidden) {
                scope.launch { sheetState.hide() }.invokeOnCompletion {
                    if (!sheetState.isVisible) {
                        onDismiss()
                    }
                }
            }
        }
    }

    // Each change of showDialog cancels a running expand or hide and starts again. With swipe
    // dismissal disabled, false skips the animation and the sheet leaves composition at once,
    // since the condition below fails.
    LaunchedEffect(showDialog) {
        try {
            if (showDialog) sheetState.expand() else animateToDismiss()
        } catch (e: CancellationException) {
            // Ignored.
        }
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // The sheet stays in composition while showDialog is true, and afterwards until its hide
        // animation has finished.
        if (showDialog || (sheetState.isVisible && confirmValueChange(SheetValue.Hidden))) {
            // Scrim taps and back presses call onDismiss directly rather than going through
            // animateToDismiss.
            ModalBottomSheet(
                onDismissRequest = onDismiss,
                sheetState = sheetState,
                sheetMaxWidth = maxWidth,
                shape = shape,
                containerColor = backgroundColor,
                scrimColor = scrimColor,
                contentWindowInsets = { insets },
            ) {
                content()
            }
        }
    }
}

@Composable
fun BottomSheetRow(color: Color = paletteColor { sbColorOutline }) {
    // This full-width 14dp strip centres the 33 by 4 dp handle both ways.
    Box(modifier = Modifier
        .fillMaxWidth()
        .height(14.dp),
        contentAlignment = Alignment.Center) {
        BottomSheetHandle(color = color)
    }
}

@Composable
fun BottomSheetHandle(color: Color = paletteColor { sbColorOutline }) {
    // The 2dp corner radius is half the 4dp height, so both short ends are fully rounded.
    Surface(
        modifier = Modifier
            .height(4.dp)
            .width(33.dp),
        shape = RoundedCornerShape(2.dp),
        color = color,
    ) {}
}

/*
 * Renders ReviewDropDownMenu in a fixed 600 by 900 dp white column, below an 80 dp light gray
 * button at the end edge that flips a shared expanded flag. The button writes its laid-out height
 * into state. The menu gets the negative of that height as its vertical offset, along with the
 * default configuration's morePopup settings, the same expanded state and a dismiss callback that
 * clears it.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.document.configuration.ReviewScreenConfiguration

/**
 * Shows [ReviewDropDownMenu] below a button that toggles it.
 */
@Composable
fun ReviewDropDownMenuPreview() {
    // Button height in pixels from layout. It starts at 0, so the first composition passes
    // Offset(0, 0). Once layout writes, for example, 160 px, recomposition passes Offset(0, -160).
    val buttonHeight = remember { mutableIntStateOf(0) }
    // Starts true so the menu is open at first. The button toggles it and the dismiss callback
    // sets it to false.
    val expanded = remember { mutableStateOf(true) }
    Column(
        modifier = Modifier
            .size(600.dp, 900.dp)
            .background(Color.White)
    ) {
        IconButton(
            onClick = { expanded.value = !expanded.value },
            modifier = Modifier
                .size(80.dp)
                .background(Color.LightGray)
                .align(Alignment.End)
                .onGloballyPositioned { coordinates ->
                    buttonHeight.intValue = coordinates.size.height
                }
        ) {
            MoreVertIcon()
        }
        // wrapContentSize(Alignment.TopEnd) lets the menu keep its own size at the top-end corner
        // of this 300 dp full-width area.
        Box(
            modifier = Modifier
                .height(300.dp)
                .fillMaxWidth()
                .wrapContentSize(Alignment.TopEnd)
                .background(Color.Gray)
        ) {
            // Shift the menu up by the measured button height
            ReviewDropDownMenu(
                Modifier.align(Alignment.TopEnd),
                ReviewScreenConfiguration.default().morePopup,
                Offset(0f, (buttonHeight.intValue * -1).toFloat()),
                expanded,
                { expanded.value = false }
            )
        }
    }
}

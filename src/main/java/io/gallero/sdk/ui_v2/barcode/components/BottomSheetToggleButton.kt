/*
 * Draws a round toggle button centred at the bottom of a full-width area of fixed height, with a
 * count badge over the button's top-left corner. Colours and visibility come from a BadgedButton
 * config, and `config.visible` hides the button and the badge together. The count is read from a
 * Compose `State` while the UI is built, so changing its value rebuilds the badge. The two
 * previews show a one-digit count and a two-digit count.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.barcode.common.R
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.common.BadgedButton
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme

/**
 * Diameter of the round button; the inner Box takes its size mainly from this.
 */
private val buttonSize = 66.dp
/**
 * Lifts the button off the bottom edge, so with the 130.dp height the button and badge have 90.dp
 * to sit in.
 */
private val buttonBottomPadding = 40.dp

/**
 * Total layout height of [BottomSheetToggleButton].
 */
internal val BottomSheetToggleButtonLayoutHeight = 130.dp

/**
 * A 50 percent corner radius makes a pill, so a wider badge keeps rounded ends instead of becoming
 * a circle.
 */
private val OvalShape = RoundedCornerShape(50)

/**
 * `counter` is passed as `State` rather than `Int`, and only the badge reads `.value`.
 */
@Composable
internal fun BottomSheetToggleButton(
    modifier: Modifier = Modifier,
    config: BadgedButton,
    counter: State<Int>,
    onClick : () -> Unit,
) {
    // The outer Box fills the width and pins its content to the bottom centre, so the button's
    // position does not depend on the parent's size.
    Box (
        modifier = modifier
            .fillMaxWidth()
            .height(BottomSheetToggleButtonLayoutHeight)
            .padding(bottom = buttonBottomPadding),
        contentAlignment = Alignment.BottomCenter
    ) {
        // TopStart alignment in this wrapper sets where the badge sits, and the badge is drawn
        // after the button so it appears on top of it.
        Box(contentAlignment = Alignment.TopStart) {
            if (config.visible) {
                IconButton(
                    modifier = Modifier
                        .size(buttonSize)
                        .clip(CircleShape)
                        .background(
                            config.backgroundColor.colorOrPalette(),
                            CircleShape
                        ),
                    onClick = { onClick() }
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_bottom_sheet_toggle_icon),
                        contentDescription = null,
                        tint = config.foregroundColor.colorOrPalette(),
                    )
                }
                // A count of zero or less shows no badge at all, not a badge reading 0.
                if (counter.value > 0) {
                    // Single digits fit a circle, longer counts get an oval badge
                    val shape = if (counter.value <= 9) CircleShape else OvalShape
                    // Horizontal padding alone gives the badge its width, so for 7 the shape is a
                    // small circle and for 33 the text widens it into an oval.
                    Box(
                        modifier = Modifier
                            .clip(shape)
                            .background(
                                config.badgeBackgroundColor.colorOrPalette(),
                                shape
                            )
                            .padding(horizontal = 6.5.dp)
                            .align(Alignment.TopStart),
                        contentAlignment = Alignment.Center
                    ) {
                        // Limiting the text to one line means extra digits make the badge wider
                        // instead of taller.
                        Text(
                            text = counter.value.toString(),
                            color = config.badgeForegroundColor.colorOrPalette(),
                            maxLines = 1,
                            style = LocalGalleroTheme.current.typography.h3
                        )
                    }
                }
            }
        }
    }
}

@Preview(
    showBackground = true,
    backgroundColor = 0xFFCFCFCF
)
@Composable
private fun BottomSheetToggleButtonPreview() {
    val config = MultipleScanningMode().sheet
    // A value of 7 takes the circle branch.
    val counter = remember { mutableStateOf(7) }
    BottomSheetToggleButton(
        config = config.listButton,
        counter = counter,
        onClick = {}
    )
}

@Preview(
    showBackground = true,
    backgroundColor = 0xFFCFCFCF
)
@Composable
private fun BottomSheetToggleButtonPreviewBigCount() {
    val config = MultipleScanningMode().sheet
    // A value of 33 is above 9, so this preview shows the oval badge.
    val counter = remember { mutableStateOf(33) }
    BottomSheetToggleButton(
        config = config.listButton,
        counter = counter,
        onClick = {}
    )
}

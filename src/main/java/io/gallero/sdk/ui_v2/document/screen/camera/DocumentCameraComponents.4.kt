package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.BadgeStyle
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.document.utils.GalleroDocumentPreview

// Rounded counter badge; hidden from accessibility services and drawn only when the style is visible.
@Composable
fun Badge(
    modifier: Modifier = Modifier,
    config: BadgeStyle,
    count: Int
) {
    // The minimum size is twice the corner radius (24 dp by 24 dp), so a short count renders as a
    // circle, and longer counts widen into a pill through the 4 dp horizontal padding.
    val cornerRadius = 12.dp
    val shape = RoundedCornerShape(cornerRadius)
    // When the style is not visible, nothing is emitted and the passed modifier is ignored.
    if (config.visible) {
        // Background and border share one shape so the stroke follows the rounded fill, and
        // cleared semantics keep the count out of accessibility output.
        Box(
            modifier = modifier
                .clearAndSetSemantics { }
                .defaultMinSize(minWidth = cornerRadius * 2, minHeight = cornerRadius * 2)
                .background(color = config.background.fillColor.colorOrPalette(), shape = shape)
                .border(
                    config.background.strokeWidth.toFloat().dp,
                    config.background.strokeColor.colorOrPalette(),
                    shape
                )
                .clip(shape)
                .padding(horizontal = 4.dp),
            contentAlignment = Alignment.Center,
            content = {
                Text(
                    text = count.toString(),
                    color = config.foregroundColor.colorOrPalette(),
                    maxLines = 1,
                    style = LocalGalleroTheme.current.typography.caption1
                )
            }
        )
    }
}

//////////////////////////////////////////////////////////////////////////////////////////////////
// -------------------------------- PREVIEW ---------------------------------------------------//
//////////////////////////////////////////////////////////////////////////////////////////////////

@Composable
private fun verticalCameraBar() {
    GalleroDocumentPreview {
        val modeList = DocumentCaptureMode
            .rememberModeList()

        // first() throws if the mode list is empty.
        VerticalCaptureModeControl(
            selectedMode = modeList.first(),
            onCaptureModeSelected = { _ -> },
            modeList = DocumentCaptureMode.rememberModeList(),
            orientation = CameraOrientation.Vertical,
            style = DocumentCameraModesStyle.Default
        )
    }
}

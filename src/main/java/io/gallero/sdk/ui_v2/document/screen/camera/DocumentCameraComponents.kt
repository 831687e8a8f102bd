package io.gallero.sdk.ui_v2.document.screen.camera

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.components.GalleroBarButton
import io.gallero.sdk.ui_v2.common.components.GalleroSnapButton
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.CameraBottomBar

// Bottom bar of the document camera screen, which lays out the import, snapping mode,
// shutter, torch and page preview controls.
@Composable
fun CameraBottomBar(
    modifier: Modifier,
    config: CameraBottomBar,
    autoSnapping: Boolean,
    isBusy: Boolean,
    torchOn: Boolean,
    importEnabled: Boolean,
    snappingEnabled: Boolean,
    torchEnabled: Boolean,
    showTorch: Boolean,
    onImportClick: () -> Unit = { },
    onSnappingModeClick: () -> Unit = { },
    onShutterClick: () -> Unit = { },
    onTorchClick: () -> Unit = { },
    onPreviewClick: () -> Unit = { },
    pagesCount: Int,
    pageUri: Uri? = null,
    showPageCounter: Boolean,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Both side rows take weight 1f, so they always split the leftover width equally and the
        // shutter stays centred whichever side buttons are shown or hidden.
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 24.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each side row is split into two 0.5f boxes. One control is aligned to the outer
                // edge and the other to the inner edge, so on a 360 dp wide row each side gets
                // about half the remaining width.
                Box(
                    modifier = Modifier.weight(0.5f),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // The minimum width also uses buttonMinHeight, so the button is at least a
                    // square of that size.
                    GalleroBarButton(
                        modifier = Modifier.defaultMinSize(
                            minWidth = Constants.Ui.buttonMinHeight,
                            minHeight = Constants.Ui.buttonMinHeight
                        ),
                        config = config.importButton,
                        icon = painterResource(R.drawable.ic_import_page),
                        enabled = importEnabled,
                        onClick = onImportClick,
                    )
                }
                Box(
                    modifier = Modifier.weight(0.5f),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    // Both modes call the same onSnappingModeClick. Only the config and icon
                    // follow autoSnapping, so the button shows the current mode.
                    if (autoSnapping) {
                        GalleroBarButton(
                            modifier = Modifier.defaultMinSize(
                                minWidth = Constants.Ui.buttonMinHeight,
                                minHeight = Constants.Ui.buttonMinHeight
                            ),
                            config = config.autoSnappingModeButton,
                            icon = painterResource(R.drawable.ic_camera_auto),
                            enabled = snappingEnabled,
                            onClick = onSnappingModeClick,
                        )
                    } else {
                        GalleroBarButton(
                            modifier = Modifier.defaultMinSize(
                                minWidth = Constants.Ui.buttonMinHeight,
                                minHeight = Constants.Ui.buttonMinHeight
                            ),
                            config = config.manualSnappingModeButton,
                            icon = painterResource(R.drawable.ic_camera_manual),
                            enabled = snappingEnabled,
                            onClick = onSnappingModeClick,
                        )
                    }
                }
                // This spacer and the one on the other side keep a 12 dp gap between the side
                // controls and the shutter.
                Spacer(modifier = Modifier.size(12.dp))
            }
            // The shutter is always enabled; isBusy reaches it only as makePhoto, so the busy
            // state changes how it draws, not whether it takes taps.
            GalleroSnapButton(
                modifier = Modifier.size(Constants.Ui.buttonMinHeight),
                enabled = true,
                autoSnap = autoSnapping,
                makePhoto = isBusy,
                mainCircleColor = config.shutterButton.innerColor.colorOrPalette(),
                mainCircleStrokeColor = config.shutterButton.outerColor.colorOrPalette(),
                onClick = onShutterClick,
                accessibilityDescription = textValue(config.shutterButton.accessibilityDescription)
            )
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Spacer(modifier = Modifier.size(12.dp))
                Box(
                    modifier = Modifier.weight(0.5f),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // With showTorch false, this box still takes its 0.5f share, so the page
                    // preview keeps its place at the right edge instead of moving towards the
                    // shutter.
                    if (showTorch) {
                        // torchOn only picks which config and icon to show; torchEnabled alone
                        // decides whether the button takes taps.
                        if (torchOn) {
                            GalleroBarButton(
                                modifier = Modifier.defaultMinSize(
                                    minWidth = Constants.Ui.buttonMinHeight,
                                    minHeight = Constants.Ui.buttonMinHeight
                                ),
                                config = config.torchOnButton,
                                icon = painterResource(R.drawable.ic_torch_on),
                                enabled = torchEnabled,
                                onClick = onTorchClick,
                            )
                        } else {
                            GalleroBarButton(
                                modifier = Modifier.defaultMinSize(
                                    minWidth = Constants.Ui.buttonMinHeight,
                                    minHeight = Constants.Ui.buttonMinHeight
                                ),
                                config = config.torchOffButton,
                                icon = painterResource(R.drawable.ic_torch_off),
                                enabled = torchEnabled,
                                onClick = onTorchClick,
                            )
                        }
                    }
                }
                Box(
                    modifier = Modifier.weight(0.5f),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    // The counter is hidden while a capture is busy and whenever pagesCount is
                    // zero or negative. showPageCounter is passed on separately.
                    val counterVisible =
                        !isBusy && pagesCount > 0

                    PagePreview(
                        modifier = Modifier.defaultMinSize(
                            minHeight = 52.dp
                        ),
                        config = config.previewButton,
                        uri = pageUri,
                        pagesCount = pagesCount,
                        showPageCounter = showPageCounter,
                        counterVisible = counterVisible,
                        onClick = { onPreviewClick() }
                    )
                }
            }
        }
    }
}

package io.gallero.sdk.ui_v2.document.screen.camera

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.components.GalleroBarButton
import io.gallero.sdk.ui_v2.common.components.GalleroSnapButton
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.CameraBottomBar

// Column of camera controls: page preview and torch above the shutter button, snapping mode and import below.
@Composable
internal fun CameraBottomBarHorizontal(
    modifier: Modifier,
    config: CameraBottomBar,
    isCameraInAutoSnappingMode: Boolean,
    isShutterBusy: Boolean,
    isTorchOn: Boolean,
    importButtonEnabled: Boolean,
    modeButtonEnabled: Boolean,
    torchButtonEnabled: Boolean,
    showTorchButton: Boolean,
    onImportButtonClicked: () -> Unit = {},
    onModeButtonClicked: () -> Unit = {},
    onShutterButtonClicked: () -> Unit = {},
    onFlashButtonClicked: () -> Unit = {},
    onPreviewButtonClicked: () -> Unit = {},
    pagesCount: Int,
    previewUri: Uri? = null,
    showPageCounter: Boolean
) {

    // Gives bar buttons a square touch target at least buttonMinHeight on each side. clip = false
    // lets their drawing extend past their bounds instead of being cut off.
    val sizeModifier = Modifier
        .defaultMinSize(
            minWidth = Constants.Ui.buttonMinHeight,
            minHeight = Constants.Ui.buttonMinHeight
        )
        .graphicsLayer(clip = false)

    // Padding comes before width, so the 125dp is the content width and the bar measures 125 + 2 ×
    // 24 = 173dp wide.
    Column(
        modifier = modifier
            .padding(horizontal = 24.dp)
            .padding(top = 12.dp)
            .width(125.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This column and the one below the shutter both take weight(1f), so they split the
        // leftover height evenly and the shutter stays vertically centred whatever the button
        // sizes.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Preview button
            Box(
                modifier = Modifier
                    .weight(0.5f)
                    .graphicsLayer(clip = false),
                contentAlignment = Alignment.TopCenter
            ) {
                // Preview is clickable only when at least one page exists and no capture is
                // running.
                val canClickPreview = !isShutterBusy && pagesCount > 0

                PagePreview(
                    Modifier.defaultMinSize(minHeight = 52.dp),
                    config.previewButton,
                    previewUri,
                    pagesCount,
                    showPageCounter,
                    canClickPreview,
                    { onPreviewButtonClicked() }
                )
            }

            // Flash button
            Box(
                modifier = Modifier
                    .weight(0.5f)
                    .graphicsLayer(clip = false),
                contentAlignment = Alignment.BottomCenter
            ) {
                // When the torch is hidden, this Box still takes its half of the column, so the
                // other buttons keep their positions.
                if (showTorchButton) {
                    // On and off states use separate configs and icons but share one callback, so
                    // the caller flips isTorchOn.
                    if (isTorchOn) {
                        GalleroBarButton(
                            sizeModifier,
                            config.torchOnButton,
                            painterResource(R.drawable.ic_torch_on),
                            enabled = torchButtonEnabled,
                            onClick = onFlashButtonClicked
                        )
                    } else {
                        GalleroBarButton(
                            Modifier.defaultMinSize(
                                minWidth = Constants.Ui.buttonMinHeight,
                                minHeight = Constants.Ui.buttonMinHeight
                            ),
                            config.torchOffButton,
                            painterResource(R.drawable.ic_torch_off),
                            enabled = torchButtonEnabled,
                            onClick = onFlashButtonClicked
                        )
                    }
                }
            }

            // This fixed gap is outside the weighted boxes, so the boxes split only the height
            // that remains after it.
            Spacer(modifier = Modifier.size(12.dp))
        }

        // Shutter button
        GalleroSnapButton(
            modifier = Modifier.size(Constants.Ui.buttonMinHeight),
            enabled = true,
            autoSnapping = isCameraInAutoSnappingMode,
            isBusy = isShutterBusy,
            shutterButtonColor = config.shutterButton.innerColor.colorOrPalette(),
            circleColor = config.shutterButton.outerColor.colorOrPalette(),
            content_description = config.shutterButton.accessibilityDescription.textValue(),
            onClick = onShutterButtonClicked
        )

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Mirrors the gap above the shutter, keeping the spacing around it symmetric.
            Spacer(modifier = Modifier.size(12.dp))

            // Auto / Manual mode
            Box(
                modifier = Modifier
                    .weight(0.5f)
                    .graphicsLayer(clip = false),
                contentAlignment = Alignment.TopCenter
            ) {
                // The button shows the current mode; both states call onModeButtonClicked, which
                // is expected to switch modes.
                if (isCameraInAutoSnappingMode) {
                    GalleroBarButton(
                        sizeModifier,
                        config.autoSnappingModeButton,
                        painterResource(R.drawable.ic_camera_auto),
                        enabled = modeButtonEnabled,
                        onClick = onModeButtonClicked
                    )
                } else {
                    GalleroBarButton(
                        sizeModifier,
                        config.manualSnappingModeButton,
                        painterResource(R.drawable.ic_camera_manual),
                        enabled = modeButtonEnabled,
                        onClick = onModeButtonClicked
                    )
                }
            }

            // BottomCenter places the import button at the bottom edge of the bar, away from the
            // shutter.
            Box(
                modifier = Modifier
                    .weight(0.5f)
                    .graphicsLayer(clip = false),
                contentAlignment = Alignment.BottomCenter
            ) {
                GalleroBarButton(
                    sizeModifier,
                    config.importButton,
                    painterResource(R.drawable.ic_import_page),
                    enabled = importButtonEnabled,
                    onClick = onImportButtonClicked
                )
            }
        }
    }
}

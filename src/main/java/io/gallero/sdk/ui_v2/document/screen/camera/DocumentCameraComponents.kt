/*
 * Renders the document camera's control bar in two layouts: a horizontal row (CameraBottomBar) and
 * a narrow vertical column (CameraBottomBarHorizontal). Both get all their state from parameters
 * and send each tap back through callback lambdas, so they hold no camera state of their own. Each
 * layout places import, snapping-mode, shutter, torch and page-preview controls around a centered
 * shutter button. Both delegate the preview control to the private PagePreview, which draws one of
 * four configured styles. PagePreview writes its on-screen bounds into the shared
 * LocalAnimationMetadata under animationPreviewRectName, and Badge draws the page counter.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.common.BadgeStyle
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.camera.animationPreviewRectName
import io.gallero.sdk.ui_v2.common.camera.LocalAnimationMetadata
import io.gallero.sdk.ui_v2.common.components.GalleroBarButton
import io.gallero.sdk.ui_v2.common.components.GalleroSnapButton
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.utils.GalleroImageUri
import io.gallero.sdk.ui_v2.common.utils.galleroImageFetcherFactory
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.CameraBottomBar
import io.gallero.sdk.ui_v2.document.configuration.NoButtonMode
import io.gallero.sdk.ui_v2.document.configuration.PagePreviewMode
import io.gallero.sdk.ui_v2.document.configuration.PreviewButton
import io.gallero.sdk.ui_v2.document.configuration.TextButtonMode
import io.gallero.sdk.ui_v2.document.configuration.TextWithBadgeButtonMode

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
        // The two side Rows both have weight 1f and the shutter has a fixed size, so the shutter
        // stays horizontally centered whatever the side buttons measure.
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 24.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The left group is pushed toward the shutter. Its two 0.5f boxes share the width left
            // after the 12 dp spacer, so import sits at the outer edge and the mode button sits
            // next to the shutter.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier.weight(0.5f),
                    contentAlignment = Alignment.CenterStart
                ) {
                    GalleroBarButton(
                        modifier = Modifier.defaultMinSize(
                            minWidth = Constants.Ui.buttonMinHeight,
                            minHeight = Constants.Ui.buttonMinHeight
                        ),
                        config = config.importButton,
                        painter = painterResource(R.drawable.ic_import_page),
                        enabled = importEnabled,
                        onClick = onImportClick,
                    )
                }
                Box(
                    modifier = Modifier.weight(0.5f),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    // Only one of the two mode buttons is composed, picked by the current mode.
                    // Each comes with its own config and icon, and both use the same click
                    // callback to switch modes.
                    if (autoSnapping) {
                        GalleroBarButton(
                            modifier = Modifier.defaultMinSize(
                                minWidth = Constants.Ui.buttonMinHeight,
                                minHeight = Constants.Ui.buttonMinHeight
                            ),
                            config = config.autoSnappingModeButton,
                            painter = painterResource(R.drawable.ic_camera_auto),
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
                            painter = painterResource(R.drawable.ic_camera_manual),
                            enabled = snappingEnabled,
                            onClick = onSnappingModeClick,
                        )
                    }
                }
                // This spacer and the one on the other side keep a 12 dp gap on either side of the
                // shutter.
                Spacer(modifier = Modifier.size(12.dp))
            }
            // The shutter is always enabled here. isBusy only drives its animation, so a tap
            // during a capture still reaches onShutterClick.
            GalleroSnapButton(
                modifier = Modifier.size(Constants.Ui.buttonMinHeight),
                enabled = true,
                autoSnap = autoSnapping,
                animating = isBusy,
                fillColor = config.shutterButton.innerColor.colorOrPalette(),
                ringColor = config.shutterButton.outerColor.colorOrPalette(),
                onClick = onShutterClick,
                contentDescription = config.shutterButton.accessibilityDescription.textValue()
            )
            // This mirrors the left group: the torch box sits next to the shutter and the preview
            // box sits at the outer edge.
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
                    // When showTorch is false the torch box stays empty but still takes its 0.5f
                    // weight, so the preview does not move.
                    if (showTorch) {
                        if (torchOn) {
                            GalleroBarButton(
                                modifier = Modifier.defaultMinSize(
                                    minWidth = Constants.Ui.buttonMinHeight,
                                    minHeight = Constants.Ui.buttonMinHeight
                                ),
                                config = config.torchOnButton,
                                painter = painterResource(R.drawable.ic_torch_on),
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
                                painter = painterResource(R.drawable.ic_torch_off),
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
                    // The preview takes no taps while a capture is busy and whenever pagesCount
                    // is zero or negative. showPageCounter is passed on separately.
                    val counterVisible =
                        !isBusy && pagesCount > 0

                    // Whether the preview can be tapped comes from counterVisible, not from
                    // showPageCounter. With showPageCounter true and isBusy true, the badge is
                    // still drawn but taps are ignored.
                    PagePreview(
                        modifier = Modifier.defaultMinSize(
                            minHeight = 52.dp
                        ),
                        config = config.previewButton,
                        uri = pageUri,
                        pagesCount = pagesCount,
                        showPageCounter = showPageCounter,
                        enabled = counterVisible,
                        onClicked = { onPreviewClick() }
                    )
                }
            }
        }
    }
}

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

    // This modifier is shared by most bar buttons below. It gives a square minimum touch area of
    // buttonMinHeight on both sides and adds a graphics layer with clip = false.
    val sizeModifier = Modifier
        .defaultMinSize(
            minWidth = Constants.Ui.buttonMinHeight,
            minHeight = Constants.Ui.buttonMinHeight
        )
        .graphicsLayer(clip = false)

    // The fixed 125 dp width is the side column's width. The two weight-1f columns above and below
    // the shutter keep it vertically centered, just as the horizontal bar centers it horizontally.
    Column(
        modifier = modifier
            .padding(horizontal = 24.dp)
            .padding(top = 12.dp)
            .width(125.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // In the top half, the preview is pinned to the top of its 0.5f box and the torch to the
        // bottom of its box. The trailing 12 dp spacer separates them from the shutter.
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
                // This uses the same rule as the horizontal bar: no preview taps while the shutter
                // is busy or when pagesCount is zero or less.
                val canClickPreview = !isShutterBusy && pagesCount > 0

                // These arguments are passed by position in PagePreview's parameter order
                // (modifier, config, uri, pagesCount, showPageCounter, enabled, onClicked).
                // Reordering PagePreview's Boolean parameters would silently swap showPageCounter
                // and enabled here.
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
                // When the torch is hidden, the box keeps its weight so the preview stays in the
                // top slot.
                if (showTorchButton) {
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

            Spacer(modifier = Modifier.size(12.dp))
        }

        // Shutter button
        GalleroSnapButton(
            modifier = Modifier.size(Constants.Ui.buttonMinHeight),
            enabled = true,
            autoSnap = isCameraInAutoSnappingMode,
            animating = isShutterBusy,
            fillColor = config.shutterButton.innerColor.colorOrPalette(),
            ringColor = config.shutterButton.outerColor.colorOrPalette(),
            contentDescription = config.shutterButton.accessibilityDescription.textValue(),
            onClick = onShutterButtonClicked
        )

        // The bottom half mirrors the top half. The spacer comes first, the mode button is pinned
        // to the top and the import button to the bottom.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.size(12.dp))

            // Auto / Manual mode
            Box(
                modifier = Modifier
                    .weight(0.5f)
                    .graphicsLayer(clip = false),
                contentAlignment = Alignment.TopCenter
            ) {
                // This is the same auto/manual choice as in the horizontal bar, but these buttons
                // reuse sizeModifier.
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

            Box(
                modifier = Modifier
                    .weight(0.5f)
                    .graphicsLayer(clip = false),
                contentAlignment = Alignment.BottomCenter
            ) {
                // Import has no visibility flag in either layout; it can only be disabled through
                // importButtonEnabled.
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

/**
 * Draws the preview control for whichever PreviewButton variant config is. Taps go to onClicked
 * only while enabled is true, and the control's window bounds are published for the capture
 * animation. TextButtonMode and TextWithBadgeButtonMode draw a text button, and PagePreviewMode
 * draws a thumbnail with an optional badge. NoButtonMode draws nothing, though the outer box still
 * keeps its modifier and recorded bounds.
 */
@Composable
private fun PagePreview(
    modifier: Modifier,
    config: PreviewButton,
    uri: Uri?,
    pagesCount: Int,
    showPageCounter: Boolean,
    enabled: Boolean = true,
    onClicked: () -> Unit
) {
    // The metadata object is written with an index-set under animationPreviewRectName. The last
    // layout pass that runs decides which rectangle is stored there.
    val animationMetadata = LocalAnimationMetadata.current

    // Every mode except PagePreviewMode records the bounds of the whole box. PagePreviewMode
    // records only the thumbnail's bounds, further down, so the outer box must not overwrite them.
    val boxModifier = if (config !is PagePreviewMode) {
        modifier.onGloballyPositioned {
            animationMetadata[animationPreviewRectName] = it.boundsInWindow()
        }
    } else {
        modifier
    }

    Box(
        modifier = boxModifier,
        contentAlignment = Alignment.CenterEnd,
    ) {
        when (config) {
            is TextButtonMode -> {
                val a11Description = config.accessibilityDescription.textValue()
                val text = config.style.text.textValue()
                // The label is formatted once on the first composition and then again each time
                // pagesCount changes. For example, a label of "%d pages" with pagesCount 3 shows
                // "3 pages". String.format uses the default locale, and a label with no format
                // specifier shows unchanged.
                val formattedString = remember { mutableStateOf(String.format(text, pagesCount)) }
                // Only pagesCount is the key, so this effect runs again when the count changes.
                LaunchedEffect(key1 = pagesCount) {
                    formattedString.value = String.format(text, pagesCount)
                }
                TextButton(
                    onClick = onClicked,
                    modifier = Modifier
                        .semantics {
                            contentDescription = a11Description
                            role = Role.Button
                        },
                    enabled = enabled,
                    contentPadding = PaddingValues(4.dp, 8.dp)
                ) {
                    // The explicit style color overrides the button's content color. Because the
                    // Material button provides LocalContentAlpha from its current content color,
                    // applying that alpha keeps the label dimmed when enabled is false.
                    Text(
                        text = formattedString.value,
                        modifier = Modifier.alpha(LocalContentAlpha.current),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = LocalGalleroTheme.current.typography.body2.copy(
                            color = config.style.color.colorOrPalette()
                        )
                    )
                }
            }
            is TextWithBadgeButtonMode -> {
                val a11yDescription = config.accessibilityDescription.textValue()
                val text = config.text.text.textValue()
                // This uses the same format-and-refresh pattern as TextButtonMode, but takes the
                // text from config.text instead of config.style.
                val formattedString = remember { mutableStateOf(String.format(text, pagesCount)) }
                LaunchedEffect(key1 = pagesCount) {
                    formattedString.value = String.format(text, pagesCount)
                }
                TextButton(
                    onClick = onClicked,
                    modifier = Modifier
                        .semantics {
                            contentDescription = a11yDescription
                            role = Role.Button
                        },
                    enabled = enabled,
                    colors = ButtonDefaults.textButtonColors(),
                    contentPadding = PaddingValues(4.dp, 8.dp)
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The badge is fixed at 24 dp, and the 8 dp spacer below it is always
                        // added, even when the badge or the label is hidden.
                        if (showPageCounter) {
                            Badge(
                                modifier = Modifier.size(24.dp),
                                config = config.pageCounter,
                                count = pagesCount
                            )
                        }

                        Spacer(modifier = Modifier.height(8.dp))

                        // The label can be hidden with config.text.visible while the badge stays;
                        // the button remains tappable either way.
                        if(config.text.visible)
                            Text(
                                text = formattedString.value,
                                modifier = Modifier.alpha(LocalContentAlpha.current),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = LocalGalleroTheme.current.typography.body2.copy(
                                    color = config.text.color.colorOrPalette()
                                )
                            )
                    }
                }
            }
            is PagePreviewMode -> {
                val a11yDescription = config.accessibilityDescription.textValue()
                ConstraintLayout {
                    // Two references are used: img for the thumbnail and cnt for the optional
                    // badge placed against it.
                    val (img, cnt) = createRefs()

                    // The order of the modifiers matters here. The size is fixed at 40 x 56 dp
                    // before the constraint, the clip comes before the background so the
                    // placeholder fill has rounded corners, and the 1 dp outline is drawn on the
                    // same 2 dp shape.
                    val previewModifier = Modifier
                        .size(width = 40.dp, height = 56.dp)
                        .constrainAs(img) {}
                        .clip(RoundedCornerShape(2.dp))
                        .background(color = config.imagePlaceholderColor.colorOrPalette())
                        .border(
                            width = 1.dp,
                            color = paletteColor { sbColorOutline },
                            shape = RoundedCornerShape(2.dp)
                        )
                    // When pagesCount is positive, the thumbnail gets the configured description.
                    // With zero or fewer pages, semantics are cleared and nothing is set, so no
                    // description is exposed.
                    val semanticsModifier = (if (pagesCount > 0) {
                        Modifier.semantics(mergeDescendants = false) {
                            contentDescription = a11yDescription
                        }
                    } else Modifier.clearAndSetSemantics {})

                    // The click target, semantics and bounds report all sit on the 40 x 56 dp
                    // thumbnail, not on the badge. That is why this mode reports its bounds here
                    // instead of on the outer box.
                    val clickableModifier = previewModifier
                        .then(semanticsModifier)
                        .clickable(
                            enabled = enabled,
                            role = Role.Button,
                            onClick = onClicked,
                        )
                        .onGloballyPositioned {
                            animationMetadata[animationPreviewRectName] =
                                it.boundsInWindow()
                        }

                    Box(
                        modifier = clickableModifier,
                        contentAlignment = Alignment.TopStart
                    ) {
                        // With no uri, only the placeholder color and outline are drawn.
                        if (uri != null) {
                            val context = LocalContext.current
                            // 240x336 px keeps the 40:56 dp ratio (6 px per dp), so Crop trims
                            // nothing when the source has the same ratio. The custom fetcher is
                            // registered only for GalleroImageUri data.
                            val request = ImageRequest.Builder(context)
                                .data(GalleroImageUri(uri))
                                .crossfade(true)
                                .fetcherFactory(
                                    galleroImageFetcherFactory(),
                                    GalleroImageUri::class.java
                                )
                                .size(240, 336)
                                .build()

                            // Crop fills the whole thumbnail. If the source's aspect ratio differs
                            // from 40:56, the overflow is trimmed instead of letterboxed.
                            AsyncImage(
                                model = request,
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop,
                            )
                        }
                    }

                    // The badge is positioned with its top level with the thumbnail's top and its
                    // start at the thumbnail's end, so it sits beside the image, not over it.
                    if (showPageCounter) {
                        Badge(
                            modifier = Modifier
                                .constrainAs(cnt) {
                                    top.linkTo(img.top)
                                    start.linkTo(img.end)
                                },
                            config = config.pageCounter,
                            count = pagesCount
                        )
                    }
                }
            }
            is NoButtonMode -> {
            }
        }
    }
}

// Rounded counter badge; hidden from accessibility services and drawn only when the style is visible.
@Composable
fun Badge(
    modifier: Modifier = Modifier,
    config: BadgeStyle,
    count: Int
) {
    // The minimum size of twice the corner radius (24 x 24 dp) makes a single-digit count a
    // circle. For longer counts such as 128, the text plus 4 dp of padding on each side widens the
    // badge into a pill.
    val cornerRadius = 12.dp
    val shape = RoundedCornerShape(cornerRadius)
    // When config.visible is false, nothing is composed at all, so the caller's modifier and
    // constraints have no node.
    if (config.visible) {
        // Background and border are drawn before the clip, and the clip then confines the count
        // text to the rounded shape. strokeWidth is converted to Float before it becomes dp.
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

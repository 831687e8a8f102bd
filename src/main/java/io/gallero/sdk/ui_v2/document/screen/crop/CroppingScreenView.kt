/*
 * Builds the document cropping screen in Compose: a top bar with a confirm action, the image with
 * its crop polygon, and a bottom bar with detect, rotate and reset buttons. The first overload
 * reads the view model's flows (progress, image, detect and reset enablement) and hands plain
 * values and callbacks to the second overload, which does the layout. The progress flag drives the
 * whole screen: while it is true, the confirm button fades into a spinner, the back button is
 * hidden, and all three bottom-bar buttons are disabled. Confirm calls applyCrop, and the bottom
 * bar calls detectPolygon, rotate and resetPolygon.
 */
package io.gallero.sdk.ui_v2.document.screen.crop

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.components.GalleroBarButton
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.CroppingScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.GalleroLocalTopBar
import io.gallero.sdk.ui_v2.document.configuration.TopBar
import io.gallero.sdk.ui_v2.document.utils.GalleroDocumentPreview

/**
 * Connects the view model to the stateless layout below and adds the top bar. The top bar's
 * confirm action and back button both depend on the progress state.
 */
@Composable
internal fun CroppingScreenView(
    modifier: Modifier = Modifier,
    viewModel: CroppingViewModel,
    contentPadding: PaddingValues = PaddingValues(),
    onBackClick: () -> Unit = {},
) {
    // Remembered without keys, so the bar and the viewModel and topBarBackground it captures are
    // created once for this call site. The title and button lambdas read viewModel.config each
    // time they run, not when the bar is built.
    val bar = remember {
        GalleroLocalTopBar(
            title = {
                viewModel.config.topBarTitle
            },
            cancelButton = {
                viewModel.config.topBarBackButton
            },
            cancelButtonIcon = {
                painterResource(io.gallero.sdk.ui_v2.common.R.drawable.close_24px)
            },
            color = viewModel.topBarBackground,
            actions = {
                val progress = viewModel.progress.collectAsState().value

                val progressAlpha: Float by animateFloatAsState(
                    targetValue = if (progress) 1f else 0f,
                    // Configure the animation duration.
                    animationSpec = tween(250),
                    label = "progressAlpha"

                )
                if (viewModel.config.topBarConfirmButton.visible)
                    Box(modifier = Modifier.wrapContentSize(), contentAlignment = Alignment.Center) {
                        // The spinner and the confirm button share this centered Box and are drawn
                        // on top of each other. progressAlpha animates between 0 and 1 over 250
                        // ms. The spinner uses progressAlpha and the button uses 1 -
                        // progressAlpha, so halfway through the fade each is at 0.5. None of this
                        // is composed when topBarConfirmButton.visible is false.
                        CircularProgressIndicator(
                            modifier = Modifier
                                .size(24.dp)
                                .graphicsLayer(alpha = progressAlpha),
                            color = paletteColor { sbColorOnPrimary },
                            strokeWidth = 2.dp,
                        )
                        // Resolved once here so that the icon branch and the text-button branch
                        // announce the same description.
                        val accessibilityDescription = viewModel.config.topBarConfirmButton.accessibilityDescription.textValue()
                        // Keeps the confirm slot at least 64dp wide, whichever kind of button is
                        // shown.
                        Box(modifier = Modifier.widthIn(min = 64.dp), contentAlignment = Alignment.TopStart) {
                            // An icon-only check button is used when the config marks its icon
                            // visible. Otherwise a GalleroButton is built from the same config.
                            // Both are disabled and faded out while progress is true.
                            if (viewModel.config.topBarConfirmButton.foreground.iconVisible)
                                // Gives the IconButton subtree full content alpha, which Material
                                // uses as the enabled alpha.
                                CompositionLocalProvider(LocalContentAlpha provides 1f) {
                                    IconButton(
                                        onClick = viewModel::applyCrop,
                                        modifier = Modifier
                                            .semantics {
                                                // The description and button role sit on the button
                                                // node itself. The check glyph inside is given an
                                                // empty description.
                                                contentDescription = accessibilityDescription
                                                role = Role.Button
                                            }
                                            .graphicsLayer(alpha = 1 - progressAlpha),
                                        enabled = !progress
                                    ) {
                                        // The tint comes from the confirm button's foreground
                                        // color, not from the ambient content color.
                                        Icon(
                                            imageVector = Icons.Filled.Check,
                                            contentDescription = "",
                                            tint = viewModel.config.topBarConfirmButton.foreground.color.colorOrPalette(),
                                        )
                                    }
                                }
                            else
                                GalleroButton(
                                    modifier = Modifier.semantics {
                                        // Same semantics as the icon branch, so the text button is
                                        // announced the same way.
                                        contentDescription = accessibilityDescription
                                        role = Role.Button
                                    }
                                        .graphicsLayer(alpha = 1 - progressAlpha),
                                    enabled = !progress,
                                    config = viewModel.config.topBarConfirmButton,
                                    onClick = viewModel::applyCrop,
                                    style = LocalGalleroTheme.current.typography.h3,

                                    )
                        }

                    }
            }
        )
    }
    // The screen background comes from the config, and the stateless overload paints the same
    // color.
    Column(
        modifier = modifier.background(viewModel.config.backgroundColor.colorOrPalette()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Hides the back button while a crop is in progress. The same progress flow is also
        // collected in the actions lambda and again below, so all three reads stay in step.
        TopBar(
            config = bar,
            showGoBack = !viewModel.progress.collectAsState().value,
            goBack = onBackClick
        )

        // weight(1f) gives the content all the height left under the top bar. contentPadding pads
        // only this content, not the top bar. imageState is passed as a State, not a value, so a
        // new image is read inside CropPolygonImageView.
        CroppingScreenView(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(contentPadding),
            configuration = viewModel.config,
            color = viewModel.bottomBarBackground,
            imageState = viewModel.imageState.collectAsState(),
            croppingState = viewModel.croppingState,
            detectEnabled = viewModel.detectEnabled.collectAsState().value,
            resetEnabled = viewModel.resetEnabled.collectAsState().value,
            progress = viewModel.progress.collectAsState().value,
            onDetect = viewModel::detectPolygon,
            onRotate = viewModel::rotate,
            onReset = viewModel::resetPolygon,
        )
    }

}

/**
 * Stateless layout: the parent supplies every value and callback. It holds no state of its own
 * except the CroppingState object it passes through.
 */
@Composable
internal fun CroppingScreenView(
    modifier: Modifier = Modifier,
    configuration: CroppingScreenConfiguration,
    color: GalleroColor,
    imageState: State<ImageRef?>,
    croppingState: CroppingState,
    detectEnabled: Boolean,
    resetEnabled: Boolean,
    progress: Boolean,
    onDetect: () -> Unit,
    onRotate: () -> Unit,
    onReset: () -> Unit,
) {
    // Fills whatever bounds the caller gives it, such as the weighted slot above.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(configuration.backgroundColor.colorOrPalette()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,

        ) {
        // The bottom bar is measured first, and the image takes all remaining height. Edge,
        // snap-line and anchor colors are resolved from the config.
        CropPolygonImageView(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            croppingState = croppingState,
            imageState = imageState,
            edgeColor = configuration.croppingPolygonColor.colorOrPalette(),
            snapEdgeColor = configuration.croppingPolygonMagneticLineColor.colorOrPalette(),
            anchorColor = configuration.croppingHandlerColor.colorOrPalette(),
        )

        // Receives the raw flags and combines them with progress to decide which buttons are
        // enabled.
        CropBottomBar(
            configuration = configuration,
            color = color,
            detectEnabled = detectEnabled,
            resetEnabled = resetEnabled,
            progress = progress,
            onDetect = onDetect,
            onRotate = onRotate,
            onReset = onReset
        )
    }
}


/**
 * A row of three equally sized action buttons on a colored background.
 */
@Composable
private fun CropBottomBar(
    configuration: CroppingScreenConfiguration,
    color: GalleroColor,
    detectEnabled: Boolean,
    resetEnabled: Boolean,
    progress: Boolean,
    onDetect: () -> Unit,
    onRotate: () -> Unit,
    onReset: () -> Unit,
) {

    // The background color covers the padded row, including the safe-area inset added below.
    Box(
        modifier = Modifier
            .wrapContentSize()
            .background(color.colorOrPalette()),
        contentAlignment = Alignment.TopStart
    ) {
        // The 8dp padding is applied outside the safeContentArea modifier, with start set to
        // false.
        val modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(8.dp)
            .safeContentArea(start = false)
        // Each child has weight(1f), so the three buttons split the width into equal thirds. No
        // free space is left, so SpaceAround adds no gaps.
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            // Enabled only when the view model allows detection and no crop is in progress.
            GalleroBarButton(
                modifier = Modifier
                    .defaultMinSize(minHeight = Constants.Ui.buttonMinHeight)
                    .weight(1f),
                config = configuration.bottomBar.detectButton,
                painter = painterResource(R.drawable.ic_cropping_detect_polygon),
                enabled = detectEnabled && !progress,
                onClick = onDetect
            )
            // Rotation is blocked only while progress is true.
            GalleroBarButton(
                modifier = Modifier
                    .defaultMinSize(minHeight = Constants.Ui.buttonMinHeight)
                    .weight(1f),
                config = configuration.bottomBar.rotateButton,
                painter = painterResource(R.drawable.ic_cropping_rotate),
                enabled = !progress,
                onClick = onRotate
            )
            // Enabled only when the view model allows a reset and no crop is in progress.
            GalleroBarButton(
                modifier = Modifier
                    .defaultMinSize(minHeight = Constants.Ui.buttonMinHeight)
                    .weight(1f),
                config = configuration.bottomBar.resetButton,
                painter = painterResource(R.drawable.ic_cropping_reset),
                enabled = resetEnabled && !progress,
                onClick = onReset
            )
        }
    }
}


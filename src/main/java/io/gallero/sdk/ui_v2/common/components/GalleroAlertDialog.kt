/*
 * Renders an alert dialog from a GalleroAlertDialog config: a title and subtitle block on top,
 * then, when a button is visible, a divider and a button zone below it. GalleroAlert chooses the
 * layout. If the action button is visible it stacks ok, action and cancel in a column. Otherwise
 * it places cancel and ok side by side in a row. DialogSkeleton owns the clipped outer column and
 * passes each slot a padded modifier, and the section composables fill those slots. Semantics
 * traversal indices set the reading order: title 0, subtitle 0.1, then the buttons from 0.3
 * upward.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.focused
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.traversalIndex
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.GalleroAlertDialog
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * Text longer than these limits is cut with an ellipsis: the subtitle at 5 lines, the title at 2.
 */
private val dialogSubtitleMaxLines = 5
private val dialogTitleMaxLines = 2
private val dialogPadding = 16.dp
/**
 * This is a minimum for the whole button zone, padding included. Two buttons in a row already need
 * 48 + 2×16 = 80dp, and three stacked buttons need 3×48 + 2×8 + 32 = 192dp, so the zone grows past
 * it.
 */
private val bottomZoneHeight = 72.dp
private val bottomZoneDividerHeight = 1.dp
private val titleSubtitleSpacer = 6.dp
private val buttonSpacer = 8.dp
private val buttonHeight = 48.dp
/**
 * Clips the outer column, so the divider background and the button zone follow the rounded
 * corners.
 */
private val roundedCornersShape = RoundedCornerShape(Constants.Ui.defaultCornerRadius)

/**
 * actionClick defaults to a no-op, so callers that never show the action button can omit it.
 */
@Composable
fun GalleroAlert(
    modifier: Modifier = Modifier
        .fillMaxWidth(),
    config: GalleroAlertDialog,
    okClick: () -> Unit,
    actionClick: () -> Unit = {},
    cancelClick: () -> Unit,
) {
    // fillMaxWidth is added again, so a caller-supplied modifier without it still yields a
    // full-width dialog.
    DialogSkeleton(
        modifier = modifier.fillMaxWidth(),
        cancelOrActionButton = if (config.actionButton.visible) config.actionButton else config.cancelButton,
        okButton = config.okButton,
        topContent = { TopSection(it, config) },
        buttonsContent = { ButtonsSection(it, config, okClick, actionClick, cancelClick) },
        color = config.dividerColor
    )
}

@Composable
private fun ButtonsSection(
    modifier: Modifier,
    dialog: GalleroAlertDialog,
    okClick: () -> Unit,
    actionClick: () -> Unit,
    cancelClick: () -> Unit,
) {
    // Must use the same test as GalleroAlert's cancelOrActionButton choice, so the skeleton's
    // visibility check matches the layout actually drawn.
    if (dialog.actionButton.visible) {
        ThreeButtonsSection(
            modifier = modifier,
            dialog = dialog,
            okClick = okClick,
            actionClick = actionClick,
            cancelClick = cancelClick
        )
    } else {
        TwoButtonsSection(
            modifier = modifier,
            dialog = dialog,
            okClick = okClick,
            cancelClick = cancelClick,
        )
    }
}

@Composable
private fun ThreeButtonsSection(
    modifier: Modifier,
    dialog: GalleroAlertDialog,
    okClick: () -> Unit,
    actionClick: () -> Unit,
    cancelClick: () -> Unit
) {
    // Buttons are stacked in visual order ok, action, cancel, and their traversal indices 0.3, 0.4
    // and 0.5 follow that order after the title and subtitle.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        GalleroButton(
            modifier = Modifier
                .fillMaxWidth()
                .height(buttonHeight)
                .semantics {
                    traversalIndex = 0.3f
                },
            config = dialog.okButton,
            onClick = okClick
        )
        Spacer(modifier = Modifier.height(buttonSpacer))
        GalleroButton(
            modifier = Modifier
                .fillMaxWidth()
                .height(buttonHeight)
                .semantics {
                    traversalIndex = 0.4f
                },
            config = dialog.actionButton,
            onClick = actionClick
        )
        Spacer(modifier = Modifier.height(buttonSpacer))
        GalleroButton(
            modifier = Modifier
                .fillMaxWidth()
                .height(buttonHeight)
                .semantics {
                    traversalIndex = 0.5f
                },
            config = dialog.cancelButton,
            onClick = cancelClick
        )
    }
}

@Composable
private fun TwoButtonsSection(
    modifier: Modifier,
    dialog: GalleroAlertDialog,
    okClick: () -> Unit,
    cancelClick: () -> Unit
) {
    // Each button gets weight 1f, so they share the width left after the 8dp spacer. For example,
    // a 328dp content width gives 160dp each. Cancel sits on the left and is read first.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        GalleroButton(
            modifier = Modifier
                .weight(1f)
                .height(buttonHeight)
                .semantics {
                    traversalIndex = 0.3f
                },
            config = dialog.cancelButton,
            onClick = cancelClick
        )
        Spacer(modifier = Modifier.width(buttonSpacer))
        GalleroButton(
            modifier = Modifier
                .weight(1f)
                .height(buttonHeight)
                .semantics {
                    traversalIndex = 0.4f
                },
            config = dialog.okButton,
            onClick = okClick
        )
    }
}

@Composable
private fun TopSection(modifier: Modifier, dialog: GalleroAlertDialog) {
    // Receives the skeleton's top modifier, which already carries full width and 16dp padding.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (dialog.title.visible) {
            val titleText = dialog.title.textValue()
            val semanticsModifier = Modifier.semantics {
                traversalIndex = 0f
                // Marks the title as focused in semantics, so accessibility services can land on
                // it first when the dialog appears.
                focused = true
                // The description equals the displayed text, so screen readers read the full title
                // even when it is ellipsized on screen.
                contentDescription = titleText
            }
            Text(
                text = titleText,
                modifier = semanticsModifier,
                color = dialog.title.color.colorOrPalette(),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = dialogTitleMaxLines,
                style = LocalGalleroTheme.current.typography.subtitle2.withShadow(dialog.title)
            )
        }
        // Emitted whether or not title and subtitle are visible, so a dialog with only one of them
        // still carries this 6dp gap.
        Spacer(modifier = Modifier.height(titleSubtitleSpacer))
        if (dialog.subtitle.visible) {
            val subtitleText = dialog.subtitle.textValue()
            val semanticsModifier = Modifier.semantics {
                // 0.1 places the subtitle after the title (0) and before the buttons (0.3 and up).
                traversalIndex = 0.1f
                contentDescription = subtitleText
            }
            Text(
                text = subtitleText,
                modifier = semanticsModifier,
                color = dialog.subtitle.color.colorOrPalette(),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = dialogSubtitleMaxLines,
                style = LocalGalleroTheme.current.typography.body2.withShadow(dialog.subtitle)
            )
        }
    }
}

@Composable
private fun DialogSkeleton(
    modifier: Modifier = Modifier,
    cancelOrActionButton: ButtonConfiguration,
    okButton: ButtonConfiguration,
    topContent: @Composable (Modifier) -> Unit,
    buttonsContent: @Composable (Modifier) -> Unit,
    color: GalleroColor,
) {
    // Alignment is Start, but both slots use fillMaxWidth, so each slot's own centering controls
    // placement.
    Column(
        modifier = modifier.clip(roundedCornersShape),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val topModifier = Modifier
            .fillMaxWidth()
            .padding(dialogPadding)
        topContent(topModifier)
        // The divider and the bottom zone are shown only if at least one of the buttons is visible
        if (cancelOrActionButton.visible || okButton.visible) {
            // The divider is a 1dp full-width Spacer filled with the configured divider color.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(bottomZoneDividerHeight)
                    .background(color.colorOrPalette()),
            )
            // heightIn comes before padding, so the 72dp minimum counts the 16dp inner padding on
            // each side.
            val buttonsModifier = Modifier
                .heightIn(min = bottomZoneHeight)
                .fillMaxWidth()
                .padding(dialogPadding)
            buttonsContent(buttonsModifier)
        }
    }
}


/**
 * Shared sample config for both previews. It enables action and cancel with black foreground, so
 * by default it drives the three-button path.
 */
private val dialogConfig = GalleroAlertDialog.default().apply {
    title.text = "Alert title?"
    okButton.text = "Yes, alert title"
    actionButton.apply {
        visible = true
        text = "Alert and rofl, lol"
        foreground.color = GalleroColor(Color.Black)
    }
    cancelButton.apply {
        text = "Cancel"
        visible = true
        foreground.color = GalleroColor(Color.Black)
    }
}

@Composable
private fun PreviewThreeButtonAlert() {
    GalleroAlert(
        config = dialogConfig,
        okClick = {},
        cancelClick = {},
    )
}

@Composable
private fun PreviewTwoButtonAlert() {
    // Sets the action button's visibility to false on the shared dialogConfig before composing, so
    // GalleroAlert takes the two-button branch and the skeleton checks the cancel button.
    dialogConfig.actionButton.visible = false
    GalleroAlert(
        config = dialogConfig,
        okClick = {},
        cancelClick = {},
    )
}

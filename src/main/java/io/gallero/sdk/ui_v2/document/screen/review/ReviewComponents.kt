/*
 * Compose building blocks for a document review screen: a page counter, animated side buttons for
 * paging, a zoom button, and a bottom bar with five page actions above a submit button. Colours,
 * texts and accessibility descriptions come from configuration objects, resolved through
 * colorOrPalette and textValue. Taps in the bottom bar are sent up as ReviewUiAction values
 * through one onUiAction callback. A nullable ProgressType acts as the busy state: while it is
 * non-null, every bottom-bar button is disabled. Visibility flags make a control return before
 * composing anything.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.IconButton
import io.gallero.sdk.ui_v2.common.RoundButton
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import io.gallero.sdk.ui_v2.common.components.GalleroBarButton
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.GalleroRoundButton
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.alphaDimIf
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.configuration.ReviewBottomBarConfiguration
import io.gallero.sdk.ui_v2.document.screen.ProgressType
import io.gallero.sdk.ui_v2.document.utils.GalleroDocumentPreview

/**
 * Shows the page position by using the configured title as a format string with the 1-based
 * current page and the total. For example, a title like "%d / %d" with currentPage 2 and pageCount
 * 5 gives "3 / 5".
 */
@Composable
fun PageCounter(
    modifier: Modifier = Modifier,
    config: UserGuidanceConfiguration,
    state: PagerState,
    pageCount: Int
) {
    // Modifier order matters here: clipping before background makes the fill follow the rounded
    // shape, and padding after background keeps the padded area filled.
    Box(
        modifier = modifier
            .clip(MaterialTheme.shapes.medium)
            .background(config.background.fillColor.colorOrPalette())
            .padding(horizontal = 10.dp, vertical = 4.dp),
        contentAlignment = Alignment.Center
    ) {
        // String.format ignores extra arguments, so a title with fewer than two placeholders still
        // works. A title with more placeholders than arguments throws at composition.
        Text(
            text = config.title.textValue().format(state.currentPage + 1, pageCount),
            color = config.title.color.colorOrPalette(),
            style = LocalGalleroTheme.current.typography.subtitle2.withShadow(config.title),
            modifier = Modifier
                .wrapContentSize(),
            textAlign = TextAlign.Center,
            maxLines = 1
        )
    }
}

/**
 * Uses three separate switches. iconStyle.visible removes the button completely, visible fades and
 * scales it in or out, and isEnabled keeps it on screen but dimmed and unresponsive.
 */
@Composable
fun PageSideButton(
    modifier: Modifier = Modifier,
    iconStyle: IconButton,
    @DrawableRes iconDrawableRes: Int,
    visible: Boolean,
    isEnabled: Boolean,
    onClick: () -> Unit,
) {
    // Returning here composes nothing, so no semantics node or animation state exists for a hidden
    // style.
    if (iconStyle.visible.not()) return
    val description = iconStyle.accessibilityDescription.textValue()
    // Descendants are merged on the outer AnimatedVisibility node, so screen readers announce a
    // single button with the description and button role.
    val accessibilityModifier = modifier.semantics(mergeDescendants = true) {
        contentDescription = description
        role = Role.Button
    }

    AnimatedVisibility(
        modifier = accessibilityModifier,
        visible = visible,
        enter = fadeIn() + scaleIn(),
        exit = fadeOut() + scaleOut()
    ) {
        // Clicks are ignored while the button is disabled
        val clickAction = remember(isEnabled, onClick) { { if (isEnabled) onClick() } }
        // The IconButton itself is never disabled; the disabled state comes only from alphaDimIf
        // and the guarded clickAction. clickAction is remembered with isEnabled and onClick as
        // keys, so a change to either rebuilds the lambda and it does not keep a stale flag.
        IconButton(onClick = clickAction,
            modifier = Modifier
                .fillMaxSize()
                .alphaDimIf(!isEnabled)) {
            Icon(
                painter = painterResource(id = iconDrawableRes),
                contentDescription = description,
            )
        }
    }
}

/**
 * Unlike PageSideButton, visibility here is not animated: when visible is false, nothing is
 * composed at all.
 */
@Composable
fun ZoomButton(
    modifier: Modifier = Modifier,
    config: RoundButton,
    onZoom: () -> Unit,
    visible: Boolean,
) {
    if (!visible) return
    val accessibilityDescription = config.accessibilityDescription.textValue()

    // The accessibility text is passed once, to GalleroRoundButton, while the icon inside has a
    // null contentDescription.
    GalleroRoundButton(
        modifier = modifier,
        backgroundColor = config.backgroundColor.colorOrPalette(),
        onClickAction = onZoom,
        accessibilityDescription = accessibilityDescription,
        content = {
            Icon(
                painter = painterResource(id = R.drawable.ic_review_zoom),
                contentDescription = null,
                tint = config.foregroundColor.colorOrPalette()
            )
        }
    )
}

/**
 * Stacks the page-action row above a full-width submit button on the configured bar background.
 * The busy state, page index and page count are passed down so the row can decide which buttons to
 * enable.
 */
@Composable
fun ReviewBottomBar(
    modifier: Modifier = Modifier,
    config: ReviewBottomBarConfiguration,
    bottomBarBackground: GalleroColor,
    onUiAction: (ReviewUiAction) -> Unit,
    type: ProgressType?,
    pageIndex: Int,
    pageCount: Int
) {
    // The background comes before safeContentArea, so any space that modifier adds is painted in
    // the bar colour.
    Column(
        modifier = modifier
            .background(bottomBarBackground.colorOrPalette())
            .safeContentArea(false),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ReviewBottomButtonsRow(
            modifier = Modifier.fillMaxWidth(),
            configuration = config,
            onUiAction = onUiAction,
            type = type,
            pageIndex = pageIndex,
            pageCount = pageCount
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(horizontal = 20.dp, vertical = 8.dp)
        ) {
            // Submit is enabled only while type is null, that is, when no progress is running. It
            // always sends SubmitClick.
            GalleroButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                config = config.submitButton,
                enabled = type == null,
                onClick = { onUiAction(ReviewUiAction.SubmitClick) }
            )
        }
    }
}

/**
 * Lays out five buttons with weight 1f each, separated by 8dp spacers. The width left after 32dp
 * of horizontal padding and 32dp of spacers is split equally among them.
 */
@Composable
private fun ReviewBottomButtonsRow(
    modifier: Modifier = Modifier,
    configuration: ReviewBottomBarConfiguration,
    onUiAction: (ReviewUiAction) -> Unit,
    type: ProgressType?,
    pageIndex: Int,
    pageCount: Int,
) {
    // True whenever any progress type is active. Every button below is enabled only when this is
    // false.
    val isTypeNotNull = type != null
    Row(
        modifier = modifier
            .wrapContentHeight()
            .padding(horizontal = 16.dp)
            .padding(top = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // Add also requires pageIndex < pageCount. For example, index 2 of 3 pages leaves it
        // enabled, while index 3 of 3 disables it even when idle.
        GalleroBarButton(
            modifier = Modifier
                .defaultMinSize(minHeight = Constants.Ui.buttonMinHeight)
                .weight(1f),
            config = configuration.addButton,
            painter = painterResource(id = R.drawable.ic_review_add_page),
            enabled = !isTypeNotNull && pageIndex < pageCount,
            onClick = { onUiAction(ReviewUiAction.AddClick) }
        )

        Spacer(modifier = Modifier.size(8.dp))

        GalleroBarButton(
            modifier = Modifier
                .defaultMinSize(minHeight = Constants.Ui.buttonMinHeight)
                .weight(1f),
            config = configuration.retakeButton,
            painter = painterResource(id = R.drawable.ic_review_retake_page),
            enabled = !isTypeNotNull,
            onClick = { onUiAction(ReviewUiAction.RetakeClick) }
        )

        Spacer(modifier = Modifier.size(8.dp))

        GalleroBarButton(
            modifier = Modifier
                .defaultMinSize(minHeight = Constants.Ui.buttonMinHeight)
                .weight(1f),
            config = configuration.cropButton,
            painter = painterResource(id = R.drawable.ic_review_crop_page),
            enabled = !isTypeNotNull,
            onClick = { onUiAction(ReviewUiAction.CroppingClick) }
        )

        Spacer(modifier = Modifier.size(8.dp))

        // The loading indicator shows only for ReviewRotate. Because that value is non-null, the
        // button is disabled at the same moment, so it is never loading and clickable together.
        GalleroBarButton(
            modifier = Modifier
                .defaultMinSize(minHeight = Constants.Ui.buttonMinHeight)
                .weight(1f),
            config = configuration.rotateButton,
            painter = painterResource(id = R.drawable.ic_review_rotate_page),
            enabled = !isTypeNotNull,
            loading = type == ProgressType.ReviewRotate,
            onClick = { onUiAction(ReviewUiAction.RotateClick) }
        )

        Spacer(modifier = Modifier.size(8.dp))

        // Delete follows the same busy gating as retake and crop. Like every action here,
        // DeleteClick carries no page index with it.
        GalleroBarButton(
            modifier = Modifier
                .defaultMinSize(minHeight = Constants.Ui.buttonMinHeight)
                .weight(1f),
            config = configuration.deleteButton,
            painter = painterResource(id = R.drawable.ic_review_delete_page),
            enabled = !isTypeNotNull,
            onClick = { onUiAction(ReviewUiAction.DeleteClick) }
        )
    }
}

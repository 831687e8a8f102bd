/*
 * Renders the review screen's overflow menu as a Material dropdown with two rows: reorder pages
 * and delete all. The caller's MutableState opens and closes the menu, and this code sets it back
 * to false when the menu is dismissed or a row is picked. A picked row then sends one
 * ReviewUiAction through onUiAction. ReviewMorePopupItem builds each row from its PopupMenuItem
 * config and exposes the whole row to accessibility as a single button.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.PopupMenuItem
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.configuration.ReviewMorePopupMenu
import io.gallero.sdk.ui_v2.document.utils.GalleroDocumentPreview
import io.gallero.sdk.ui_v2.document.R

@Composable
fun ReviewDropDownMenu(
    modifier: Modifier = Modifier,
    config: ReviewMorePopupMenu,
    offset: Offset,
    expanded: MutableState<Boolean>,
    onUiAction: (ReviewUiAction) -> Unit
) {

   // Padding is applied last, so the 3 dp inset lies inside both the background and the clipped
   // area, around the rows.
   val menuModifier = modifier
        .wrapContentSize()
        .background(config.backgroundColor.colorOrPalette())
        .clip(RoundedCornerShape(8.dp))
        .padding(3.dp)

    // A tap outside the menu or a back press calls onDismissRequest. For example, at density 2.0
    // an offset of (100f, 40f) px becomes (50.dp, 20.dp).
    DropdownMenu(
        expanded = expanded.value,
        onDismissRequest = { expanded.value = false },
        modifier = menuModifier,
        // offset is given in pixels and converted to dp here
        offset = with(LocalDensity.current) { DpOffset(offset.x.toDp(), offset.y.toDp()) }

    ) {
        // Rows appear in the order they are called here. Each row clears expanded before it sends
        // its action, so the menu is always hidden after a choice.
        ReviewMorePopupItem(
            item = config.reorderPages,
            iconResId = R.drawable.ic_review_menu_reorder,
            onClick = {
                expanded.value = false
                onUiAction(ReviewUiAction.ToolbarMoreMenuReorder)
            })

        ReviewMorePopupItem(
            item = config.deleteAll,
            iconResId = R.drawable.ic_review_menu_delete,
            onClick = {
                expanded.value = false
                onUiAction(ReviewUiAction.ToolbarMoreMenuDeleteAll)
            })

    }
}

@Composable
private fun ReviewMorePopupItem(
    modifier: Modifier = Modifier,
    item: PopupMenuItem,
    iconResId: Int,
    onClick: () -> Unit
) {

    // The description goes on the row's semantics, so the whole row is announced as a single
    // button.
    val accessibilityDescription = item.accessibilityDescription.textValue()

    DropdownMenuItem(
        modifier = modifier.semantics {
            contentDescription = accessibilityDescription
            role = Role.Button
        }, onClick = onClick
    ) {

        // The Spacer is drawn only with the icon, so a title shown on its own is not indented. If
        // both icon and title are hidden, the row is empty but still clickable.
        if (item.icon.visible) {
            // The contentDescription is null because the row's semantics already describe it.
            Icon(
                painter = painterResource(id = iconResId),
                contentDescription = null,
                tint = item.icon.color.colorOrPalette()
            )
            Spacer(modifier = Modifier.width(12.dp))
        }

        if (item.title.visible) {
            Text(
                text = item.title.textValue(),
                style = LocalGalleroTheme.current.typography.subtitle3.withShadow(item.title),
                modifier = Modifier,
                color = item.title.color.colorOrPalette()
            )
        }
    }
}


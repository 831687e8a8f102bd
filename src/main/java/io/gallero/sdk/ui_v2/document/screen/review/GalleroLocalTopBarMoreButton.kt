/*
 * Draws the three-dots button in the review screen's top bar, which opens and closes the toolbar
 * menu. It shares two states with its owner: the menu flag, which a click toggles, and an int
 * state that receives the button's measured height. While the view model's progress state holds
 * any non-null value, the button is disabled and dimmed.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import io.gallero.sdk.ui_v2.R
import io.gallero.sdk.ui_v2.common.theme.alphaDimIf
import io.gallero.sdk.ui_v2.common.utils.textValue

// Content of the animated "more" button in the review screen's top bar.
internal class GalleroLocalTopBarMoreButton(
        private val viewModel: ReviewViewModel,
        private val moreButtonSize: MutableIntState,
        private val toolbarMenuShown: MutableState<Boolean>,
) {
        /**
         * As an operator, an instance is called like a composable function.
         */
        @Composable
        operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
            // Collected as Compose state, so a change in progress recomposes the button.
            val progressShowing by viewModel.progressShowing.collectAsState()
            val moreButtonDescription = viewModel.config.topBarMoreButton.accessibilityDescription.textValue()

            // A click flips the flag, so a second tap closes the menu; the height is written again
            // on each layout pass.
            IconButton(
                onClick = {
                    toolbarMenuShown.value = !toolbarMenuShown.value
                },
                modifier = Modifier
                    .onGloballyPositioned { moreButtonSize.intValue = it.size.height }
                    .alphaDimIf(condition = progressShowing != null)
                    .semantics { contentDescription = moreButtonDescription },
                enabled = progressShowing == null
            ) {
                // The icon has no description of its own because the button's semantics already
                // carry the configured text.
                Icon(
                    modifier = Modifier,
                    painter = painterResource(R.drawable.sb_ic_three_dots),
                    contentDescription = null
                )
            }
        }
    }

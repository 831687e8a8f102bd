/*
 * Builds the extractor screen's top bar: going back reports the extractor as closed with a
 * cancellation failure, and an optional help icon button asks the view model to open the intro.
 * The button's enabled flag follows a view model state flow, and both parts take their look from
 * the screen configuration.
 */
package io.gallero.sdk.ui_v2.documentdata.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.common.components.GalleroCommonTopBar
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.documentdata.R
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration

@Composable
internal fun TopBarSection(
    config: DocumentDataExtractorScreenConfiguration,
    onDocumentDataExtractorClosed: (Result.Failure) -> Unit,
    viewModel: BaseDocumentDataExtractorViewModel,
) {
    // Keyed on the callback, so the top bar gets the same lambda across recompositions until the
    // caller passes a new one; each back press reports an OperationCanceledError.
    val onBackClick = remember(onDocumentDataExtractorClosed) {
        { onDocumentDataExtractorClosed(Result.OperationCanceledError("Canceled by user")) }
    }
    GalleroCommonTopBar(
        modifier = Modifier,
        config = config.topBar,
        goBack = onBackClick,
        actions = {
            TopBarActions(config, viewModel)
        },
    )
}

@Composable
internal fun RowScope.TopBarActions(
    config: DocumentDataExtractorScreenConfiguration,
    viewModel: BaseDocumentDataExtractorViewModel,
) {
    // When the configuration hides the button, nothing is emitted and the enabled flow is not
    // collected.
    if (config.topBarOpenIntroScreenButton.visible) {
        val openIntroDialogDesc = config.topBarOpenIntroScreenButton.accessibilityDescription.textValue()
        val modifier = Modifier.semantics {
            contentDescription = openIntroDialogDesc
            role = Role.Button
        }
        val onClick = viewModel::onIntroClicked
        val enabled by viewModel.introDialogButtonEnabled.collectAsState()
        IconButton(
            onClick = onClick,
            modifier = modifier,
            enabled = enabled,
        ) {
            // The empty description keeps the icon silent, since the button's semantics above
            // already carry the accessibility text and button role.
            Icon(
                painterResource(R.drawable.ic_help_outline_24),
                contentDescription = "",
                tint = config.topBarOpenIntroScreenButton.color.colorOrPalette(),
            )
        }
    }
}

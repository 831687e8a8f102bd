package io.gallero.sdk.ui_v2.document.screen.acknowledgement

import io.gallero.sdk.ui_v2.common.viewmodel.UiAction

/** What the user can do on the acknowledgement screen. */
sealed interface AcknowledgeUiAction : UiAction {
    /** Take the page again. */
    data object RetakeClick : AcknowledgeUiAction

    /** Keep the page as it is. */
    data object AcceptClick : AcknowledgeUiAction
}

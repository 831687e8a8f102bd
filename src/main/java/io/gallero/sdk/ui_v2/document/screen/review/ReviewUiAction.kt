package io.gallero.sdk.ui_v2.document.screen.review

import io.gallero.sdk.ui_v2.common.viewmodel.UiAction

/** What the user can do on the review screen; [ReviewViewModel.onUiAction] handles each. */
sealed interface ReviewUiAction : UiAction {
    data object AddClick : ReviewUiAction
    data object RetakeClick : ReviewUiAction
    data object CroppingClick : ReviewUiAction
    data object RotateClick : ReviewUiAction
    data object DeleteClick : ReviewUiAction
    data object SubmitClick : ReviewUiAction
    data object GoPreviousPage : ReviewUiAction
    data object GoNextPage : ReviewUiAction
    data object PageZoomClick : ReviewUiAction
    data object ZoomCloseClick : ReviewUiAction
    data object ToolbarMoreMenuDeleteAll : ReviewUiAction
    data object ToolbarMoreMenuReorder : ReviewUiAction
    data object GoBack : ReviewUiAction

    /** The pager settled on the page at [index]. */
    data class CurrentPageChanged(val index: Int) : ReviewUiAction
}

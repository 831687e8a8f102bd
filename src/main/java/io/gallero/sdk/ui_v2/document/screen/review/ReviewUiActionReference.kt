/*
 * Returns viewModel.onUiAction as a bound reference that composables can call.
 */
package io.gallero.sdk.ui_v2.document.screen.review

internal fun reviewUiActionReference(viewModel: ReviewViewModel): (ReviewUiAction) -> Unit {
    return viewModel::onUiAction
}

package io.gallero.sdk.ui_v2.document.screen

import kotlinx.coroutines.flow.StateFlow

/**
 * A session that shows one progress indicator at a time: [progressShowing] is the running
 * operation, or null while nothing runs, so screens can disable their controls meanwhile.
 */
interface IProgressAware {
    val progressShowing: StateFlow<ProgressType?>

    /** Shows the progress of [progressType], replacing any one shown before. */
    fun showProgress(progressType: ProgressType)

    /** Hides the progress indicator. */
    fun hideProgress()
}

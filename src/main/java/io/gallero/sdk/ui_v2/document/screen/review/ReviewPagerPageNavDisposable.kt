/*
 * DisposableEffect cleanup for the pager page: dispose unregisters the destination listener from
 * the navigation controller when the effect ends or restarts.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.runtime.DisposableEffectResult
import androidx.navigation.NavController

internal class ReviewPagerPageNavDisposable(
    private val navController: NavController,
    private val navListener: NavController.OnDestinationChangedListener
) : DisposableEffectResult {
    /**
     * Removal works only with the exact listener instance that was registered earlier.
     */
    override fun dispose() {
        navController.removeOnDestinationChangedListener(navListener)
    }
}

/*
 * Shows the page reorder screen as a navigation destination. It registers system back handling
 * through BackNavigationHandler, gets a ReorderViewModel from the injected factory scoped to the
 * current ViewModelStoreOwner, and passes it to ReorderScreenView with system bar styling from the
 * host configuration. System back launches goBack in the supplied coroutine scope, while the
 * view's onBack calls hostViewModel.goBack() directly in its own callback.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import io.gallero.sdk.ui_v2.common.NavigationBarMode
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.components.galleroSystemBar
import io.gallero.sdk.ui_v2.common.viewmodel.LocalViewModelInjector
import io.gallero.sdk.ui_v2.document.screen.reorder.ReorderScreenView
import io.gallero.sdk.ui_v2.document.screen.reorder.ReorderViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Display Reorder of pages on the screen
 */
internal class ReorderContent(
    private val enableBackNavigation: Boolean,
    private val scope: CoroutineScope,
    private val hostViewModel: DocumentScannerHostViewModel,
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {

        // Active only while enableBackNavigation is true; otherwise the back event is left to
        // other handlers.
        BackHandler(
            enableBackNavigation,
            BackNavigationHandler(
                scope,
                hostViewModel
            )
        )

        // The view model factory gets the arguments of the current store owner when it is a back stack entry
        val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        }
        // A non-entry owner or an entry without arguments yields an empty Bundle, so the factory
        // never gets null.
        val arguments = (viewModelStoreOwner as? NavBackStackEntry)?.arguments ?: Bundle()
        // The owner retains this instance, so the factory runs only when no ReorderViewModel
        // exists for that owner yet.
        val viewModel: ReorderViewModel = viewModel(
            viewModelStoreOwner = viewModelStoreOwner,
            factory = LocalViewModelInjector.current.getFactory(arguments),
        )
        // DARK modes turn on dark icons, HIDDEN modes hide the bar, and any other mode leaves the
        // bar visible with light icons.
        ReorderScreenView(
            modifier = Modifier
                .fillMaxSize()
                .galleroSystemBar(
                    statusBarDarkIcons = hostViewModel.configuration.appearance.statusBarMode == StatusBarMode.DARK,
                    navigationBarDarkIcons = hostViewModel.configuration.appearance.navigationBarMode == NavigationBarMode.DARK,
                    isNavigationBarVisible = hostViewModel.configuration.appearance.navigationBarMode != NavigationBarMode.HIDDEN,
                    isStatusBarVisible = hostViewModel.configuration.appearance.statusBarMode != StatusBarMode.HIDDEN,
                ),
            viewModel = viewModel,
            paddingValues = PaddingValues(),
            onBack = remember(hostViewModel) { { hostViewModel.goBack() } },
        )
    }
}

/*
 * Builds the review destination. It routes system back presses to the host view model, gets a
 * ReviewViewModel scoped to the current ViewModelStoreOwner, and renders ReviewScreenView with
 * system bar styling from the host configuration. Unlike the cropping screen, this one passes no
 * back-click callback. Instead the view receives the nav controller held since construction,
 * together with the view model, as provider lambdas.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import io.gallero.sdk.ui_v2.common.NavigationBarMode
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.components.galleroSystemBar
import io.gallero.sdk.ui_v2.common.viewmodel.LocalViewModelInjector
import io.gallero.sdk.ui_v2.document.screen.review.ReviewScreenView
import io.gallero.sdk.ui_v2.document.screen.review.ReviewViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ReviewComposable(
    private val enableBackNavigation: Boolean,
    private val scope: CoroutineScope,
    private val hostViewModel: DocumentScannerHostViewModel,
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Intercept back navigation
        BackHandler(enableBackNavigation) {
            // The handler is active only while enableBackNavigation is true, and goBack is called
            // inside a job launched on scope rather than in the callback itself.
            scope.launch {
                hostViewModel.goBack()
            }
        }

        // Resolve the view model from the current ViewModelStoreOwner, using its navigation arguments if any
        val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        }

        // The view model is stored in the explicit owner, so recompositions reuse one instance per
        // back stack entry. Navigation arguments feed the factory, with an empty Bundle when the
        // owner is not a NavBackStackEntry. The owner's default creation extras are used only when
        // it provides them.
        val reviewViewModel = viewModel<ReviewViewModel>(
            viewModelStoreOwner = viewModelStoreOwner,
            factory = LocalViewModelInjector.current.getFactory(arguments = (viewModelStoreOwner as? NavBackStackEntry)?.arguments ?: Bundle()),
            extras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
                viewModelStoreOwner.defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            }
        )

        // Dark icons are chosen only for DARK mode and a bar is hidden only for HIDDEN, so any
        // other mode gives light icons on a visible bar.
        ReviewScreenView(
            modifier = Modifier
                .fillMaxSize()
                .galleroSystemBar(
                    statusBarDarkIcons = hostViewModel.configuration.appearance.statusBarMode == StatusBarMode.DARK,
                    navigationBarDarkIcons = hostViewModel.configuration.appearance.navigationBarMode == NavigationBarMode.DARK,
                    isNavigationBarVisible = hostViewModel.configuration.appearance.navigationBarMode != NavigationBarMode.HIDDEN,
                    isStatusBarVisible = hostViewModel.configuration.appearance.statusBarMode != StatusBarMode.HIDDEN,
                ),
            reviewViewModel = { reviewViewModel },
            navController = { navController },
        )
    }
}

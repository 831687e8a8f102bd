/*
 * Shows the acknowledgement screen as a navigation destination. It registers system back handling,
 * gets an AcknowledgementViewModel from the injected factory scoped to the current
 * ViewModelStoreOwner, and hands it to AcknowledgementView with system bar styling read from the
 * host configuration. Both the system back gesture and the view's own onBack go through
 * BackNavigationHandler, which launches hostViewModel.goBack() in the supplied scope.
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
import io.gallero.sdk.ui_v2.document.screen.acknowledgement.AcknowledgementView
import io.gallero.sdk.ui_v2.document.screen.acknowledgement.AcknowledgementViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Display acknowledgement on the screen
 */
internal class AcknowledgementContent(
    private val enableBackNavigation: Boolean,
    private val scope: CoroutineScope,
    private val hostViewModel: DocumentScannerHostViewModel,
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Intercepts system back only while enableBackNavigation is true; when false, the back
        // event falls through to whatever other handler or default behaviour is below it.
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
        // If the owner is not a back stack entry, or the entry has no arguments, an empty Bundle
        // is passed so the factory always receives a non-null argument set.
        val arguments = (viewModelStoreOwner as? NavBackStackEntry)?.arguments ?: Bundle()
        // The instance is kept by the owner, so recompositions get the same view model and the
        // factory is only consulted when none exists yet.
        val viewModel: AcknowledgementViewModel = viewModel(
            viewModelStoreOwner = viewModelStoreOwner,
            factory = LocalViewModelInjector.current.getFactory(arguments),
        )
        // A bar mode of DARK gives dark icons and HIDDEN hides the bar; any other mode shows the
        // bar without dark icons.
        AcknowledgementView(
            modifier = Modifier
                .fillMaxSize()
                .galleroSystemBar(
                    statusBarDarkIcons = hostViewModel.configuration.appearance.statusBarMode == StatusBarMode.DARK,
                    navigationBarDarkIcons = hostViewModel.configuration.appearance.navigationBarMode == NavigationBarMode.DARK,
                    isNavigationBarVisible = hostViewModel.configuration.appearance.navigationBarMode != NavigationBarMode.HIDDEN,
                    isStatusBarVisible = hostViewModel.configuration.appearance.statusBarMode != StatusBarMode.HIDDEN,
                ),
            viewModelProvider = remember(viewModel) { { viewModel } },
            statusBarPadding = PaddingValues(),
            onBack = remember(scope, hostViewModel) { BackNavigationHandler(scope, hostViewModel) },
        )
    }
}

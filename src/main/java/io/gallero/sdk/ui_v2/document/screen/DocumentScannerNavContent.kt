/*
 * Installs a back handler, resolves a DocumentCameraViewModel from the current view model store
 * owner and shows the camera screen with it. The factory comes from the injector and uses the
 * owner's navigation arguments. Back presses from the system and from the screen both end in the
 * host view model's goBack.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import io.gallero.sdk.ui_v2.common.viewmodel.LocalViewModelInjector
import io.gallero.sdk.ui_v2.document.screen.camera.DocumentCameraScreenView
import io.gallero.sdk.ui_v2.document.screen.camera.DocumentCameraViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Content of the camera destination in the Document Scanner navigation graph.
 */
@Composable
internal fun AnimatedContentScope.DocumentScannerNavContent(
    enableBackNavigation: Boolean,
    scope: CoroutineScope,
    hostViewModel: DocumentScannerHostViewModel,
    backStackEntry: NavBackStackEntry,
) {
    // System back is intercepted only while enableBackNavigation is true; otherwise the press
    // passes to the next handler.
    BackHandler(
        enabled = enableBackNavigation,
        onBack = BackNavigationAction(scope, hostViewModel),
    )

    // Fails with IllegalStateException when no owner is present in the composition.
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }

    // An owner that is not a navigation entry, or an entry with no arguments, gets an empty
    // Bundle.
    val args = if (viewModelStoreOwner is NavBackStackEntry) {
        viewModelStoreOwner.arguments ?: Bundle()
    } else {
        Bundle()
    }

    val viewModelFactory =
        LocalViewModelInjector.current.getFactory(args)

    // Owners without a default factory get empty creation extras.
    val creationExtras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
        viewModelStoreOwner.defaultViewModelCreationExtras
    } else {
        CreationExtras.Empty
    }

    // The instance is scoped to the owner, so recompositions reuse it.
    val viewModel: DocumentCameraViewModel = viewModel(
        viewModelStoreOwner = viewModelStoreOwner,
        factory = viewModelFactory,
        extras = creationExtras,
    )

    // remember keeps both lambdas stable until the view model they capture changes.
    DocumentCameraScreenView(
        modifier = Modifier.fillMaxSize(),
        viewModelProvider = remember(viewModel) {
            { viewModel }
        },
        onBackClicked = remember(hostViewModel) {
            { hostViewModel.goBack() }
        }
    )
}

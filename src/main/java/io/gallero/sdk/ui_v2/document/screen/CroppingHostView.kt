/*
 * Shows the cropping screen inside the SDK theme and connects it to a host view model and the
 * caller's callbacks. The host view model's configuration supplies the palette, the localized
 * strings, the orientation lock and the system bar modes. Two effects pass its close and submit
 * events on to onCroppingClosed and onSucceeded, and back clicks go to hostViewModel.goBack(). An
 * alert dialog overlay sits over the screen and shows whichever handler the host's alertDialog
 * state currently holds.
 */
package io.gallero.sdk.ui_v2.document.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.common.NavigationBarMode
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.camera.LocalAnimationMetadata
import io.gallero.sdk.ui_v2.common.components.GalleroDialogWrapper
import io.gallero.sdk.ui_v2.common.components.requestOrientation
import io.gallero.sdk.ui_v2.common.components.galleroSystemBar
import io.gallero.sdk.ui_v2.common.theme.Localization
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.viewmodel.galleroViewModel
import io.gallero.sdk.ui_v2.document.configuration.mappedStrings
import io.gallero.sdk.ui_v2.document.screen.crop.CroppingScreenView
import io.gallero.sdk.ui_v2.document.screen.crop.CroppingViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Composable
fun CroppingHostView(
    modifier: Modifier = Modifier,
    onCroppingClosed: (Result.Failure) -> Unit = {},
    onSucceeded: () -> Unit = {},
    hostViewModel: CroppingHostViewModel,
) {
    // remember has no keys, so the strings are mapped once on first composition and the same
    // result is reused on every recomposition.
    val localization = remember {
        hostViewModel.configuration.localization.mappedStrings()
    }
    val scope = rememberCoroutineScope()

    // The Unit key starts this effect only once. launchIn(this) ties the collection to the
    // effect's scope, so it stops when the view leaves composition.
    LaunchedEffect(Unit) {
        hostViewModel.closeAction.onEach {
            onCroppingClosed(it)
        }.launchIn(this)
    }
    LaunchedEffect(Unit) {
        // The emitted value is ignored here; each emission triggers onSucceeded exactly once.
        hostViewModel.submitAction.onEach {
            onSucceeded()
        }.launchIn(this)
    }

    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(
            hostViewModel.configuration.palette,
            localization = Localization(localization)
        ),
        LocalAnimationMetadata provides mutableMapOf()
    ) {
        // The orientation lock applies to this whole box, so it covers the cropping screen.
        Box(
            modifier = modifier
                .requestOrientation(hostViewModel.configuration.appearance.orientationLockMode)
        ) {
            val viewModel = galleroViewModel<CroppingViewModel>()

            // Each bar gets dark icons only in DARK mode and stays visible unless its mode is
            // HIDDEN; for example, a HIDDEN status bar is hidden and its dark-icon flag is false.
            CroppingScreenView(
                modifier = Modifier.fillMaxSize().galleroSystemBar(
                    statusBarDarkIcons = hostViewModel.configuration.appearance.statusBarMode == StatusBarMode.DARK,
                    navigationBarDarkIcons = hostViewModel.configuration.appearance.navigationBarMode == NavigationBarMode.DARK,
                    isNavigationBarVisible = hostViewModel.configuration.appearance.navigationBarMode != NavigationBarMode.HIDDEN,
                    isStatusBarVisible = hostViewModel.configuration.appearance.statusBarMode != StatusBarMode.HIDDEN,
                ),
                viewModel = viewModel,
                onBackClick = {
                    hostViewModel.goBack()
                },
            )
        }
        // Alert dialog overlay
        GalleroDialogWrapper(
            modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 56.dp),
            handler = hostViewModel.alertDialog.collectAsState().value,
        )
    }
}

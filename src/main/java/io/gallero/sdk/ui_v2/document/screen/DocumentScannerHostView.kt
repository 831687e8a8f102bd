/*
 * Hosts the document scanner flow: it creates one view model, turns its import, close and submit
 * flows into photo-picker launches and caller callbacks, and provides the theme and a shared
 * animation map to everything below. A NavHost then switches between five routes, starting at
 * "scanImport", and hands each screen the same view model and coroutine scope. HandleNavigation
 * gives the view model a weak reference to the nav controller and runs NavControllerDisposable
 * when that controller leaves composition. Dialogs come from the view model's alertDialog state
 * and are drawn over the navigation content.
 */
package io.gallero.sdk.ui_v2.document.screen

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.common.camera.LocalAnimationMetadata
import io.gallero.sdk.ui_v2.common.components.GalleroDialogWrapper
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.theme.Localization
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.document.configuration.mappedStrings
import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * This is the main Composable function you need to call to use Gallero Document Scanner UI in your Composable.
 * It can be used like any other Composable function.
 *
 * @param modifier Modifier to assign to the outermost layout of the DocumentScannerHostView.
 * @param enableBackNavigation Indicate if back navigation should be enabled in the DocumentScannerHostView. Default is true.
 * @param onDocumentScannerClosed Invoked with the failure emitted on close action.
 * @param onDocumentSubmitted Invoked with the submitted result as String.
 * @param hostViewModelProvider Lambda function providing an instance of DocumentScannerHostViewModel instance to the DocumentScannerHostView for its use.
 */
@Composable
internal fun DocumentScannerHostView(
    modifier: Modifier = Modifier,
    enableBackNavigation: Boolean = true,
    onDocumentScannerClosed: (Result.Failure) -> Unit = {},
    onDocumentSubmitted: (String) -> Unit = {},
    hostViewModelProvider: () -> DocumentScannerHostViewModel
) {

    // remember has no keys, so the provider runs once; if a different provider arrives on
    // recomposition, the first view model is kept.
    val hostViewModel = remember { hostViewModelProvider.invoke() }

    // This scope is cancelled when the host leaves composition, which also cancels picker-result
    // work and any jobs the screens start with it.
    val scope = rememberCoroutineScope()

    // The strings are mapped only once, so later changes to the configuration's localization do
    // not reach the theme.
    val mappedStrings = remember { hostViewModel.configuration.localization.mappedStrings() }

    // PickVisualMedia delivers a null uri when the user closes the picker without choosing; then
    // nothing is imported.
    val pictureImportLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            scope.launch { uri?.let { emitPictureImport(hostViewModel, it) } }
        }

    // A Unit key starts the collection once and keeps it through recompositions; it stops only
    // when the host leaves composition. Each emitted import action goes to handlePictureImport
    // with the launcher.
    LaunchedEffect(key1 = Unit) {
        hostViewModel.importAction
            .onEach { handlePictureImport(pictureImportLauncher, hostViewModel, it) }
            .launchIn(this)
    }

    // Because the effect never restarts, the callback used here is the onDocumentScannerClosed
    // passed in the composition where collection began.
    LaunchedEffect(key1 = Unit) {
        hostViewModel.closeAction
            .onEach {
                handleScannerFailure(
                    onDocumentScannerClosed = onDocumentScannerClosed,
                    failure = it
                )
            }
            .launchIn(this)
    }

    // Same lifetime as the close collector: each submitted value is passed to
    // handleDocumentSubmitted together with the callback captured when collection began.
    LaunchedEffect(key1 = Unit) {
        hostViewModel.submitAction
            .onEach {
                handleDocumentSubmitted(
                    onDocumentSubmitted = onDocumentSubmitted,
                    value = it
                )
            }
            .launchIn(this)
    }

    // Every screen reads the palette and the mapped strings through LocalGalleroTheme. The
    // LinkedHashMap is remembered once, so all routes share one insertion-ordered animation map.
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(
            palette = hostViewModel.configuration.palette,
            localization = Localization(mappedStrings),
        ),
        LocalAnimationMetadata provides remember { LinkedHashMap() }
    ) {
        Box(
            modifier = modifier,
            contentAlignment = Alignment.TopStart
        ) {
            // This controller is passed to HandleNavigation and NavHost, and the review route
            // receives it directly.
            val navController = rememberNavController()

            HandleNavigation(
                navController = { navController },
                hostViewModelProvider = { hostViewModel },
            )

            // Going forward, the new screen slides in toward the start over 400 ms and the old one
            // slides out over 800 ms. On pop, both screens slide toward the end over 400 ms.
            NavHost(
                navController = navController,
                startDestination = "scanImport",
                modifier = Modifier.fillMaxSize(),
                enterTransition = {
                    slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Start, tween(400))
                },
                exitTransition = {
                    slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Start, tween(800))
                },
                popEnterTransition = {
                    slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.End, tween(400))
                },
                popExitTransition = {
                    slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.End, tween(400))
                }
            ) {
                // The start route replaces the default slide with a 200 ms fade-in.
                composable(
                    route = "scanImport",
                    enterTransition = { fadeIn(tween(200)) }
                ) {
                    // This route receives the back stack entry as a parameter, while the other
                    // routes build a lambda and call it with the animated scope and the entry.
                    DocumentScannerNavContent(
                        hostViewModel = hostViewModel,
                        scope = scope,
                        enableBackNavigation = enableBackNavigation,
                        backStackEntry = it
                    )
                }

                // pageIdArg is a required path segment, so this route only matches something like
                // "acknowledgement/abc".
                composable(
                    route = "acknowledgement/{pageIdArg}",
                    arguments = listOf(
                        navArgument("pageIdArg") { type = NavType.StringType }
                    )
                ) {
                    AcknowledgementContent(
                        hostViewModel = hostViewModel,
                        scope = scope,
                        enableBackNavigation = enableBackNavigation
                    )(this, it)
                }

                composable(
                    route = "reorder",
                ) {
                    ReorderContent(
                        hostViewModel = hostViewModel,
                        scope = scope,
                        enableBackNavigation = enableBackNavigation
                    )(this, it)
                }

                composable(
                    route = "cropping/{pageIdArg}",
                    arguments = listOf(
                        navArgument("pageIdArg") { type = NavType.StringType }
                    )
                ) {
                    CroppingComposable(
                        hostViewModel = hostViewModel,
                        scope = scope,
                        enableBackNavigation = enableBackNavigation
                    )(this, it)
                }

                // pageIdArg is a nullable query argument, so plain "review" matches and the
                // argument is then null.
                composable(
                    route = "review?pageId={pageIdArg}",
                    arguments = listOf(
                        navArgument("pageIdArg") {
                            type = NavType.StringType
                            nullable = true
                        },
                    )
                ) {
                    ReviewComposable(
                        hostViewModel = hostViewModel,
                        scope = scope,
                        enableBackNavigation = enableBackNavigation,
                        navController = navController
                    )(this, it)
                }
            }

            // Declared after the NavHost in the same Box, so dialogs draw above the screens.
            // Padding is 16 dp on each side, applied inside the safe content area, plus a further
            // 56 dp at the bottom.
            GalleroDialogWrapper(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .safeContentArea()
                    .padding(bottom = 56.dp),
                handler = hostViewModel.alertDialog.collectAsState().value
            )
        }
    }
}

@Composable
private fun HandleBackNavigation(
    enabled: Boolean,
    scope: CoroutineScope,
    hostViewModelProvider: () -> DocumentScannerHostViewModel
) {
    // When enabled, this takes over system back presses and runs the handling in the given scope
    // instead of popping the nav stack.
    BackHandler(enabled) {
        scope.launch {
            handleBackNavigation(
                hostViewModel = hostViewModelProvider
            )
        }
    }
}

@Composable
private fun HandleNavigation(
    navController: () -> NavHostController,
    hostViewModelProvider: () -> DocumentScannerHostViewModel
) {
    // Keyed on the controller instance, so a new controller replaces the stored reference. The
    // reference is weak so the view model does not keep the controller alive.
    LaunchedEffect(key1 = navController()) {
        hostViewModelProvider().navControllerProvider = WeakReference(navController())
    }

    // Runs when the host leaves composition or the controller instance changes, creating a
    // NavControllerDisposable for the view model and disposing it.
    DisposableEffect(key1 = navController()) {
        onDispose {
            NavControllerDisposable(
                hostViewModel = hostViewModelProvider()
            ).dispose()
        }
    }
}

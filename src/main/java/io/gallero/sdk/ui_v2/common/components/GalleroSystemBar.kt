package io.gallero.sdk.ui_v2.common.components

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.WindowManager
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import io.gallero.sdk.ui_v2.common.OrientationLockMode

@Composable
fun GalleroSystemBar(
    navigationBarColor: Color = Color.Transparent,
    statusBarColor: Color? = null,
    isLightNavigationBarIcons: Boolean = false,
    isLightStatusBarIcons: Boolean? = null,
    isSystemBarVisible: Boolean? = null,
    isNavigationBarVisible: Boolean = true,
    isStatusBarVisible: Boolean = true,
    block: @Composable () -> Unit
) {
    val view = LocalView.current
    if (!view.isInEditMode) {
        // Keyed on Unit, so the colors and visibility flags are read only at first composition;
        // later changes to these parameters are not reapplied until this leaves and re-enters
        // composition.
        DisposableEffect(Unit) {
            // The view's context must be an Activity itself; a wrapping context makes this cast
            // throw.
            val context = view.context as Activity
            // Without a window nothing is applied, so the dispose handler has nothing to restore.
            val window = context.window ?: return@DisposableEffect onDispose { }
            val insetsController = WindowCompat.getInsetsController(
                /* window = */window,
                /* view = */ window.decorView
            )
            // Bar colors are written only up to API 26; newer versions keep whatever colors the
            // window already has.
            if (Build.VERSION.SDK_INT <= 26) {

                window.navigationBarColor = navigationBarColor.toArgb()

                // A null status bar color reuses the navigation bar color.
                val statusBarColorInner = statusBarColor ?: navigationBarColor
                window.statusBarColor = statusBarColorInner.toArgb()
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.isNavigationBarContrastEnforced = true
                window.isStatusBarContrastEnforced = false
            }

            insetsController.isAppearanceLightNavigationBars = isLightNavigationBarIcons
            // With no explicit status icon choice, status icons take the opposite of the
            // navigation icons, e.g. false for navigation gives true here.
            insetsController.isAppearanceLightStatusBars = isLightStatusBarIcons ?: !isLightNavigationBarIcons
            // An explicit false hides both bars and overrides the per-bar flags; null or true
            // leaves the per-bar flags in charge.
            if (isSystemBarVisible == false) {
                insetsController.hide(WindowInsetsCompat.Type.statusBars())
                insetsController.hide(WindowInsetsCompat.Type.navigationBars())
                // Hidden bars can still be revealed briefly by a swipe from the screen edge.
                insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            } else {
                if (!isStatusBarVisible) {
                    insetsController.hide(WindowInsetsCompat.Type.statusBars())
                    insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
                if (!isNavigationBarVisible) {
                    insetsController.hide(WindowInsetsCompat.Type.navigationBars())
                    insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            }

            onDispose {
                // Restores only if something was hidden, and then shows both bars even if only one
                // was hidden. Colors and icon appearance are not restored.
                if (isSystemBarVisible == false || !isStatusBarVisible || !isNavigationBarVisible) {
                    insetsController.show(WindowInsetsCompat.Type.statusBars())
                    insetsController.show(WindowInsetsCompat.Type.navigationBars())
                    insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
                }
            }
        }
    }
    // Content is always composed, including in edit mode where no window changes are made.
    block()
}

/**
 * Simply adds safeDrawing padding to your topBar, Scaffold or any other Screen content
 *
 * @param top Specify is add padding for top bar. In majority cases you dont need specify this parameter, default value is [true]
 * @param bottom Specify is add padding for bottom bar. In majority cases you dont need specify this parameter, default value is [true]
 * @param start Specify is add padding for start position. In majority cases you dont need specify this parameter, default value is [true]
 * @param end Specify is add padding for end. In majority cases you dont need specify this parameter, default value is [true]
 *
 * @return Modifier with the padding for passed parameters applied
 */
@Composable
fun Modifier.safeContentArea(
    top: Boolean = true,
    bottom: Boolean = true,
    start: Boolean = true,
    end: Boolean = true
): Modifier {
    val saveAreaPadding = getSaveAreaPadding(top, bottom, start, end)
    return this then Modifier.padding(
        top = saveAreaPadding.calculateTopPadding(),
        start = saveAreaPadding.calculateStartPadding(LocalLayoutDirection.current),
        end = saveAreaPadding.calculateEndPadding(LocalLayoutDirection.current),
        bottom = saveAreaPadding.calculateBottomPadding()
    )
}


/**
 * @param top Specify is add padding for top bar. In majority cases you dont need specify this parameter, default value is [true]
 * @param bottom Specify is add padding for bottom bar. In majority cases you dont need specify this parameter, default value is [true]
 * @param start Specify is add padding for start position. In majority cases you dont need specify this parameter, default value is [true]
 * @param end Specify is add padding for end. In majority cases you dont need specify this parameter, default value is [true]
 *
 * @return Padding values for passed parameters
 */
@Composable
fun getSaveAreaPadding(top: Boolean = true, bottom: Boolean = true, start: Boolean = true, end: Boolean = true): PaddingValues {
    val density = LocalDensity.current
    val windowInsets = WindowInsets.safeDrawing.asPaddingValues(density)
    val layoutDir = LocalLayoutDirection.current
    val topBarConfig = LocalGalleroTopBarConfiguration.current

    // Top and bottom insets also depend on the current top bar configuration; start and end depend
    // only on the arguments.
    return PaddingValues(
        start = if (start) windowInsets.calculateStartPadding(layoutDir) else 0.dp,
        top = if (top && topBarConfig.addStatusBarPadding) windowInsets.calculateTopPadding() else 0.dp,
        end = if (end) windowInsets.calculateEndPadding(layoutDir) else 0.dp,
        bottom = if (bottom && topBarConfig.addNavigationBarPadding) windowInsets.calculateBottomPadding() else 0.dp
    )
}

/**
 * Returns the receiver unchanged; it only changes window state as a side effect. Nothing is undone
 * when this leaves composition, and the Unit key means later argument changes are not reapplied.
 */
@Composable
fun Modifier.galleroSystemBar(
    statusBarColor: Color = Color.Transparent,
    navigationBarColor: Color = Color.Transparent,
    statusBarDarkIcons: Boolean = false,
    navigationBarDarkIcons: Boolean = false,
    isNavigationBarVisible: Boolean = true,
    isStatusBarVisible: Boolean = true
): Modifier {
    val view = LocalView.current
    if (!view.isInEditMode) {
        LaunchedEffect(Unit) {
            val context = view.context as Activity
            val window = context.window ?: return@LaunchedEffect
            val insetsController = WindowCompat.getInsetsController(
                /* window = */window,
                /* view = */ window.decorView
            )
            // Bar colors are written up to API 29 here, a wider range than in GalleroSystemBar.
            if (Build.VERSION.SDK_INT <= 29) {

                window.navigationBarColor = navigationBarColor.toArgb()

                window.statusBarColor = statusBarColor.toArgb()

                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Force the system to not enforce a scrim
                window.isNavigationBarContrastEnforced = false
                window.isStatusBarContrastEnforced = false
            }

            // True gives a light bar appearance, which the system draws with dark icons.
            insetsController.isAppearanceLightNavigationBars = navigationBarDarkIcons
            insetsController.isAppearanceLightStatusBars = statusBarDarkIcons

            if (!isStatusBarVisible) {
                insetsController.hide(WindowInsetsCompat.Type.statusBars())
                insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            } else {
                insetsController.show(WindowInsetsCompat.Type.statusBars())
                insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
            }

            // This block runs last, so its behavior wins: a hidden status bar with a visible
            // navigation bar ends with BEHAVIOR_DEFAULT.
            if (!isNavigationBarVisible) {
                insetsController.hide(WindowInsetsCompat.Type.navigationBars())
                insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            } else {
                insetsController.show(WindowInsetsCompat.Type.navigationBars())
                insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
            }
        }
    }
    return this
}

@Composable
fun Modifier.requestOrientation(orientation: OrientationLockMode): Modifier {
    val view = LocalView.current
    val context = LocalContext.current
    if (!view.isInEditMode) {
        // Keyed on Unit, so a changed orientation argument is not reapplied. A non-Activity
        // context is skipped without error.
        LaunchedEffect(Unit) {
            val activity = context as? Activity
            activity?.requestedOrientation = when (orientation) {
                OrientationLockMode.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                OrientationLockMode.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                // NONE follows the device sensor rather than keeping the previous lock.
                OrientationLockMode.NONE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
        }
    }
    return this
}

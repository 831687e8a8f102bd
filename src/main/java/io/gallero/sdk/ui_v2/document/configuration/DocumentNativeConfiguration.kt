package io.gallero.sdk.ui_v2.document.configuration

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.common.components.GalleroDynamicTopBar

/**
 * Composition local that provides the [DocumentNativeConfiguration]
 * to the native UI components.
 */
val LocalDocumentNativeConfiguration =
    compositionLocalOf { DocumentNativeConfiguration() }

/**
 * Takes the title, tint, cancel button and actions from config. goBack is wrapped in a lambda that
 * is remembered per goBack instance, so a new wrapper is made only when the callback changes.
 */
@Composable
fun TopBar(
  config: GalleroLocalTopBar,
  showGoBack: Boolean = true,
  goBack: () -> Unit
) {

  GalleroDynamicTopBar(
    modifier = Modifier.fillMaxWidth(),
    title = config.title(),
    backgroundColor = config.color,
    cancelButtonEnabled = showGoBack,
    cancelButton = config.cancelButton(),
    goBack = remember(goBack) { { goBack() } },
    navBackIcon = config.cancelButtonIcon(),
    actions = config.actions
  )
}

/**
 * Settings of the document scanner and cropping screens that only native hosts provide and that
 * are not part of the JSON configuration. The screens read none yet, so the default instance is
 * all there is.
 */
class DocumentNativeConfiguration

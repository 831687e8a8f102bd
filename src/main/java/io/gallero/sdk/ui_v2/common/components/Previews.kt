package io.gallero.sdk.ui_v2.common.components

import android.content.res.Configuration
import androidx.compose.ui.tooling.preview.Preview

/** Previews a component on a light background, the way the screens show it. */
@Preview(showBackground = true)
annotation class PreviewGallero

/** Previews a component in the light and in the dark system theme. */
@Preview(name = "Light", uiMode = Configuration.UI_MODE_NIGHT_NO, showBackground = true)
@Preview(name = "Dark", uiMode = Configuration.UI_MODE_NIGHT_YES, showBackground = true)
annotation class PreviewLightDarkTheme

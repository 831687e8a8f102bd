package io.gallero.sdk.ui_v2.common

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Internal, so these values are not part of the public API and can be changed without affecting
 * callers.
 */
internal object Constants {

    object Ui {

        /**
         * Standard corner radius used on Gallero components
         */
        val defaultCornerRadius: Dp = 4.dp

        /**
         * Standard height for all primary and secondary action buttons
         */
        val buttonMinHeight: Dp = 64.dp

        /**
         * Standard height for the action bars
         */
        val actionBarHeight: Dp = 56.dp

        /**
         * Standard padding for the action bar sheet
         */
        val actionBarSheetPadding: Dp = 16.dp

        /**
         * Standard size for the hint content
         */
        val hintContentSize: Dp = 32.dp

        /**
         * Standard size for the bottom guidance container and the content inside.
         */
        val bottomGuidanceMinSize: Dp = 40.dp

        /**
         * Upper bound paired with bottomGuidanceMinSize, giving a range of 40 to 60 dp.
         */
        val bottomGuidanceMaxSize: Dp = 60.dp

        /**
         * Standard corner radius of the bottom sheet.
         */
        val bottomSheetCornerRadius: Dp = 10.dp

        /**
         * Additional base padding of the finder line from the center, inwards.
         */
        val finderBaseInset: Dp = 16.dp

        /**
         * At 60 fps one frame lasts about 16.7 ms.
         */
        const val defaultDisplayFps = 60

        /**
         * Shimmer animation duration in milliseconds
         */
        const val shimmerAnimationDurationMs = 1000

        /**
         * Default appearance animation duration in milliseconds
         */
        const val defaultDialogAppearanceDurationMs = 250

        /**
         * Clicks are throttled over a 300 ms window, which is about 18 frames at
         * defaultDisplayFps.
         */
        const val defaultClicksThrottleTimeMs: Long = 300

        /**
         * Resolution of the document animated preview.
         */
        const val documentAnimatedPreviewSize = 1000

        /**
         * Shown where the camera preview is not (yet) drawn.
         */
        val cameraBackground: Color = Color.Black

        /**
         * Font family of the screens' texts.
         */
        val fontFamily: FontFamily = FontFamily.Default

    }

}

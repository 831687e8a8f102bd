package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.sdk.ui_v2.common.viewmodel.UiAction

/** The import button was tapped: pick images to add as pages. */
object ImportClickAction : UiAction

/** The snapping mode button was tapped: switch between automatic and manual capture. */
object SnapModeClickAction : UiAction

/** The page preview was tapped: open the review of the document. */
object ReviewClickAction : UiAction

/** The intro button was tapped: show the introduction dialog. */
object IntroClickAction : UiAction

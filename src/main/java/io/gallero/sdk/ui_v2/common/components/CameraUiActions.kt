package io.gallero.sdk.ui_v2.common.components

import io.gallero.sdk.ui_v2.common.viewmodel.UiAction

/** The flash button was clicked: the camera view model switches the flash. */
object FlashClickAction : UiAction

/** The zoom button was clicked: the camera view model moves to the next zoom step. */
object ZoomClickAction : UiAction

/** The flip button was clicked: the camera view model switches between front and back camera. */
object CameraModuleClickAction : UiAction

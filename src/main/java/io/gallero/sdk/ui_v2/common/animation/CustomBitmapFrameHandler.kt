package io.gallero.sdk.ui_v2.common.animation

import android.graphics.Bitmap

import io.gallero.common.Result
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.FrameHandler.Frame
import io.gallero.sdk.camera.FrameHandler.FrameCroppingMode

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * FrameHandler implementation that renders a full frame into a Bitmap and publishes it
 * in a StateFlow while [showBitmap] is enabled. Disabling [showBitmap] clears the StateFlow
 * by setting its value to null.
 */
class CustomBitmapFrameHandler(val flow: MutableStateFlow<Bitmap?>) : FrameHandler() {

    var showBitmap = false
        set(value) {
            field = value
            // Clearing here makes the next enable publish a fresh frame instead of keeping a stale
            // one.
            if (!value) {
                flow.value = null
            }
        }

    override val frameCroppingMode: FrameCroppingMode
        get() = FrameCroppingMode.FullFrame

    override fun handleFrame(previewFrame: Frame): Boolean {
        // A frame is converted only while the flow is empty, so a new bitmap is rendered only
        // after the consumer sets the value back to null.
        if (showBitmap && flow.value == null) {
            val bmpResult = previewFrame.frame.toBitmap()

            if (bmpResult is Result.Success<Bitmap>) {
                try {
                    flow.value = bmpResult.data
                } catch (e: Throwable) {
                    // errors while publishing the bitmap are ignored
                }
            }
        }
        return false
    }
}

package io.gallero.sdk.camera

import io.gallero.common.Result

/**
 * Receives what a frame handler's scanner made of one camera frame.
 */
interface BaseResultHandler<T> {
    /**
     * @return true when the result was consumed, so the frame counts as handled.
     */
    fun handle(result: Result<T>, frame: FrameHandler.Frame): Boolean
}

package io.gallero.sdk.camera

/**
 * Hands the legacy camera's preview frames to frame handlers.
 */
interface PreviewBuffer {
    fun addFrameHandler(frameHandler: FrameHandler)

    fun removeFrameHandler(frameHandler: FrameHandler)

    /** The attached frame handler of exactly this class, or null. */
    fun getAttachedFrameHandler(clazz: Class<*>): FrameHandler?
}

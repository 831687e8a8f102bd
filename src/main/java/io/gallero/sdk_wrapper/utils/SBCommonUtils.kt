package io.gallero.sdk_wrapper.utils

import android.os.Handler
import android.os.Looper

/**
 * Helpers shared by the wrapper operations.
 */
object SBCommonUtils {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Runs [block] on the main thread: at once when already there, else posted to the main
     * looper. Promise callbacks of the host expect the main thread, while operations finish on
     * the wrapper's thread pool.
     */
    fun runOnMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }
}

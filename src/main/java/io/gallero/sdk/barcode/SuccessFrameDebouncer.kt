package io.gallero.sdk.barcode

import android.os.SystemClock

/**
 * Spaces out successful scans of live frames: once [activate]d by a frame that found barcodes, it
 * tells the frame handler to skip frames until [interval] milliseconds have passed.
 */
internal class SuccessFrameDebouncer(
    /**
     * How long frames are skipped after a success, in milliseconds.
     */
    @Volatile var interval: Long
) {
    /**
     * When the last success was, on the monotonic clock; null while none counts.
     */
    @Volatile
    private var activatedAt: Long? = null

    /**
     * True while the last success is less than [interval] ago.
     */
    fun shouldSkip(): Boolean {
        val since = activatedAt ?: return false
        return SystemClock.elapsedRealtime() - since < interval
    }

    /**
     * Starts a new skipping period from now.
     */
    fun activate() {
        activatedAt = SystemClock.elapsedRealtime()
    }

    /**
     * Forgets the last success, so the next frame is scanned.
     */
    fun reset() {
        activatedAt = null
    }
}

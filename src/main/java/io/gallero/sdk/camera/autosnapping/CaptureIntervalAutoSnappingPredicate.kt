/*
 * Gates auto-snapping on elapsed time: the first check starts the interval, notifies the listener
 * of its length and returns false. Later checks return true once the interval has passed, and the
 * next check after that starts a new interval. Sensitivity sets the interval length.
 */
package io.gallero.sdk.camera.autosnapping

import android.os.SystemClock
import java.util.concurrent.atomic.AtomicLong

/**
 * Tracks the capture interval that has to pass before an auto-snap.
 */
internal class CaptureIntervalAutoSnappingPredicate : IAutoSnappingPredicate<Unit>, ResettablePredicate {

    companion object {
        const val DEFAULT_SENSITIVITY = 0.66f
    }

    private var intervalStarted = false
    private var intervalStartMs = 0L
    private val intervalMs = AtomicLong(0)

    var stateListener: IAutoSnappingController.AutoSnappingStateListener = IAutoSnappingController.AutoSnappingStateListener.NULL

    init {
        setSensitivity(DEFAULT_SENSITIVITY) // default value
    }

    /**
     * Notifies cancellation even when no interval was running.
     */
    override fun reset() {
        intervalStarted = false
        stateListener.onAutoSnappingCanceled()
    }


    fun setSensitivity(sensitivity: Float) {
        val capped = sensitivity.coerceIn(0f, 1f)
        val inverted = (1f - capped) // 1 -> 0.0, 0 -> 1.0
        // Sensitivity 0.5 gives 1500 ms; 1 gives 0 ms and 0 gives 3000 ms.
        intervalMs.set((inverted * 3000L).toLong())
    }

    override fun checkState(param: Unit): Boolean {
        if (!intervalStarted) {
            intervalStarted = true
            intervalStartMs = SystemClock.elapsedRealtime()
            stateListener.onAutoSnappingIn(intervalMs.get())
            return false
        }
        // The comparison is strict, so exactly intervalMs elapsed still returns false.
        if (SystemClock.elapsedRealtime() - intervalStartMs > intervalMs.get()) {
            intervalStarted = false
            return true
        }
        return false
    }

}

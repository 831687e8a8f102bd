/*
 * Gates auto-snapping on device stillness. An accelerometer-based catcher records the time of each
 * significant move and forwards it to moveCallback. checkState reports ready only once enough time
 * has passed since the last move. onResume must run for moves to be seen, and onPause stops them.
 */
package io.gallero.sdk.camera.autosnapping

import android.content.Context
import android.os.SystemClock

class ShakeAutoSnappingPredicate(context: Context) : IShakeAutoSnappingPredicate {

    override var moveCallback: (() -> Unit)? = null

    /**
     * Starts at construction, so checkState returns false for the first two seconds even without
     * movement.
     */
    private var lastMoveTime: Long = SystemClock.elapsedRealtime()

    private val moveCatcher = SignificantMoveCatcher(context.applicationContext)

    private val moveListener = object: SignificantMoveListener {
        override var moveThreshold: Float = SignificantMoveListener.THRESHOLD_LOW

        override fun onSignificantMove() {
            lastMoveTime = SystemClock.elapsedRealtime()
            moveCallback?.invoke()
        }
    }

    override var isEnabled: Boolean = true

    override fun onPause() {
        moveCatcher.unregisterSignificantMoveListener(moveListener)
    }

    override fun onResume() {
        moveCatcher.registerSignificantMoveListener(moveListener)
    }

    override fun checkState(param: Unit): Boolean {
        return if (isEnabled) {
            val currentTime = SystemClock.elapsedRealtime()
            // Strictly greater, so a move exactly 2000 ms ago still blocks.
            val delayed = currentTime - lastMoveTime > DELAY_AFTER_MOVE_MS
            return delayed
        } else {
            true
        }
    }

    companion object {
        @Deprecated("")
        const val DELAY_AFTER_MOVE_MS = 2000
    }
}

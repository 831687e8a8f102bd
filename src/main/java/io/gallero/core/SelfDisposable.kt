package io.gallero.core

import android.os.Handler
import android.os.Looper
import io.gallero.common.Result

/**
 * A base class to manage dispose native resources
 * Automatically initializes it when needed and disposes after specified timeout
 * to free up resources which are not using at the time
 *
 * @property disposeTimeoutMs timeout to dispose resources,
 * after specified time passed next call of any native method will init resources again
 */
abstract class SelfDisposable(private val disposeTimeoutMs: Long = DISPOSE_TIMEOUT_MS) {

    /**
     * The handler is bound to the main looper, so the timed dispose always runs on the main thread
     * whatever thread made the call.
     */
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }
    private val disposeRunnable by lazy { Runnable {
        dispose()
    } }

    protected var nativeImplPtr: Long = 0L

    protected fun finalize() {
        dispose()
    }

    /**
     * Shares the instance lock with runDisposing, so a timed dispose cannot free resources during
     * a native call. A zero pointer means nothing to free, so repeated calls are harmless.
     */
    @Synchronized
    private fun dispose() {
        if (nativeImplPtr != 0L) {
            disposeNative()
            nativeImplPtr = 0L
        }
    }

    @Synchronized
    protected fun <T> runDisposing(disposingFunc: () -> Result<T>): Result<T> {
        // Cancel the pending dispose before touching the pointer; the timer is re-armed only after
        // disposingFunc returns.
        handler.removeCallbacks(disposeRunnable)
        // Resources are created lazily on first use or after a timed dispose. An init failure is
        // returned without running disposingFunc or arming the timer.
        if (nativeImplPtr == 0L) {
            val result = init()
            if (result is Result.Failure)
                return result
        }
        val result = disposingFunc()
        startDisposingTimer()
        return result
    }

    @Synchronized
    protected fun runDisposingNoFail(disposingFunc: () -> Unit) {
        handler.removeCallbacks(disposeRunnable)
        if (nativeImplPtr == 0L) {
            // An init failure is swallowed here; disposingFunc is skipped without notice.
            if (init() is Result.Failure)
                return
        }
        disposingFunc()
        startDisposingTimer()
    }

    protected fun startDisposingTimer() {
        handler.removeCallbacks(disposeRunnable)
        handler.postDelayed(disposeRunnable, disposeTimeoutMs)
    }

    protected abstract fun init(): Result<Unit>
    protected abstract fun disposeNative()

    companion object {
        private const val DISPOSE_TIMEOUT_MS: Long = 5_000L
    }
}

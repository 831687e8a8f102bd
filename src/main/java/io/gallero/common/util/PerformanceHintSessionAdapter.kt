/*
 * Wraps an Android performance hint session for a fixed set of thread ids and a target work
 * duration, forwarding actual durations to it and closing it. The companion's manager must be
 * assigned before an adapter is built. If it is not, or the device is below API S, the session
 * stays null and every call does nothing.
 */
package io.gallero.common.util

import android.os.Build
import android.os.PerformanceHintManager

class PerformanceHintSessionAdapter(targetDurationNanos: Long, threads: List<Int>) : AutoCloseable {

    private var session: PerformanceHintManager.Session? = null

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            session = performanceHintManager?.createHintSession(
                threads.toIntArray(),
                targetDurationNanos
            )
        }
    }

    fun reportExecutionDuration(durationNanos: Long) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            session?.reportActualWorkDuration(durationNanos)
        }
    }

    override fun close() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            session?.close()
        }
    }

    companion object {

        // Setting a manager also enables hint sessions on the native side
        @JvmStatic
        var performanceHintManager: PerformanceHintManager? = null
            set(value) {
                field = value
                // Runs on every assignment, including assignment of null.
                enablePerformanceHintSessions()
            }

        @JvmStatic
        private external fun enablePerformanceHintSessions()
    }
}

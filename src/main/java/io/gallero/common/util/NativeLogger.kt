package io.gallero.common.util

import io.gallero.sdk.util.log.Logger

/**
 * Routes the native engine's log output to the SDK's [Logger].
 */
object NativeLogger {

    /** Hands [logger] to the native side, which logs through it from then on. */
    @JvmStatic
    external fun setNativeLogger(logger: Logger)
}

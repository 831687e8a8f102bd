// Stands in for the native of io.gallero.common.util.NativeLogger: keeps the logger native code would log to.
package io.gallero.stubs

import io.gallero.common.util.NativeLogger
import io.gallero.sdk.util.log.Logger
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The stand-ins log nothing of their own; the logger handed to the native side is only kept.
 */
@Implements(NativeLogger::class)
class ShadowNativeLogger {

    companion object {
        var logger: Logger? = null

        @JvmStatic
        @Implementation
        fun setNativeLogger(logger: Logger) {
            this.logger = logger
        }
    }
}

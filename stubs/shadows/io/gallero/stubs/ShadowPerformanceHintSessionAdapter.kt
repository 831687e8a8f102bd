// Stands in for the native of io.gallero.common.util.PerformanceHintSessionAdapter: a switch for hardware hints.
package io.gallero.stubs

import io.gallero.common.util.PerformanceHintSessionAdapter
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * There are no native work threads to hint about: enabling only records that it was asked for.
 */
@Implements(PerformanceHintSessionAdapter::class)
class ShadowPerformanceHintSessionAdapter {

    companion object {
        var hintSessionsEnabled = false

        @JvmStatic
        @Implementation
        fun enablePerformanceHintSessions() {
            hintSessionsEnabled = true
        }
    }
}

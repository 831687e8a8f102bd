package io.gallero.sdk

import android.app.Application
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.util.log.Logger

/**
 * The builder calls every SDK initializer offers; each setter returns the initializer [T] so the
 * calls chain, and [initialize] starts the SDK and answers with the licence state.
 */
interface GalleroSdkInitializerCommonApi<T> {

    /** Logs through [logger] instead of the default one. */
    fun logger(logger: Logger): T

    /** Turns the performance hint sessions of the ML work on or off. */
    fun setPerformanceHintApiEnabled(enabled: Boolean): T

    /** Turns logging on or off; [enableNativeLogging] also routes the engine's own log there. */
    fun withLogging(useLog: Boolean, enableNativeLogging: Boolean = false): T

    /** Loads the engine, installs the licence, builds the SDK and returns the licence state. */
    fun initialize(application: Application): LicenseInfo
}

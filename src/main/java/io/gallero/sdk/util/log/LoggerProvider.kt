package io.gallero.sdk.util.log

/**
 * Holds the SDK-wide [Logger]. Until `GalleroSDKInitializer.initialize` sets one, a [StubLogger]
 * answers, so SDK code can log before and without initialization.
 */
object LoggerProvider {

    @Volatile
    private var current: Logger = StubLogger()

    /** The current logger, as a property for Kotlin callers. */
    @get:JvmName("currentLogger")
    val logger: Logger
        get() = current

    /** The current logger. */
    @JvmStatic
    fun getLogger(): Logger = current

    /** Replaces the logger every later SDK call logs to. */
    @JvmStatic
    fun setLogger(logger: Logger) {
        current = logger
    }
}

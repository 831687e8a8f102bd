package io.gallero.sdk.util.log

/**
 * The SDK's logging sink. The SDK logs through the instance held by [LoggerProvider]; apps pass
 * their own with `GalleroSDKInitializer.logger()`, or get [DebugLog] / [StubLogger].
 */
interface Logger {
    /** Debug message. */
    fun d(tag: String, msg: String?)

    /** Info message. */
    fun i(tag: String, msg: String?)

    /** Warning message. */
    fun w(tag: String, msg: String?)

    /** Error message. */
    fun e(tag: String, msg: String?)

    /** Logs a caught exception with its stack trace. */
    fun logException(e: Throwable)

    /** Logs the name of the calling method, to trace the flow of frame handlers and controllers. */
    fun logMethod()
}

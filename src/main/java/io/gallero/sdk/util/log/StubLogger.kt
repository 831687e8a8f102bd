package io.gallero.sdk.util.log

/**
 * A [Logger] that drops everything: the SDK's logger when logging is off.
 */
class StubLogger : Logger {
    override fun d(tag: String, msg: String?) {}
    override fun i(tag: String, msg: String?) {}
    override fun w(tag: String, msg: String?) {}
    override fun e(tag: String, msg: String?) {}
    override fun logException(e: Throwable) {}
    override fun logMethod() {}
}

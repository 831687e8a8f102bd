package io.gallero.sdk.util.log

import android.content.Context
import android.util.Log

/**
 * A [Logger] writing to Android's logcat; the SDK's logger when logging is on
 * (`GalleroSDKInitializer.withLogging(true)`).
 */
class DebugLog(context: Context) : Logger {

    /** Tag of the app, used for the SDK-wide entries (exceptions, method traces). */
    private val appTag: String = context.packageName ?: "GalleroSDK"

    override fun d(tag: String, msg: String?) {
        Log.d(tag, msg ?: "")
    }

    override fun i(tag: String, msg: String?) {
        Log.i(tag, msg ?: "")
    }

    override fun w(tag: String, msg: String?) {
        Log.w(tag, msg ?: "")
    }

    override fun e(tag: String, msg: String?) {
        Log.e(tag, msg ?: "")
    }

    override fun logException(e: Throwable) {
        Log.e(appTag, e.message ?: e.javaClass.name, e)
    }

    /** Index 3 of the stack is the caller of logMethod on Android (0 is VMStack.getThreadStackTrace, 1 is getStackTrace, 2 is this method). */
    override fun logMethod() {
        val caller = Thread.currentThread().stackTrace.getOrNull(3)
        Log.d(appTag, caller?.let { "${it.className}.${it.methodName}" } ?: "unknown method")
    }
}

/*
 * Delivers operation outcomes to an SBResultDelegate through two callbacks: values go to
 * onResolvePromise and errors go to onRejectPromise. The interface's default helpers forward to
 * companion overloads. These log the outcome, wrap it where needed (a status JSONObject or an
 * SBWrapperError), and make the callback inside an SBCommonUtils.runOnMainThread block. The
 * delegate therefore receives every callback from within that block and not directly from the
 * sending code.
 */
package io.gallero.sdk_wrapper.interfaces

import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.enums.SBResultStatus
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.utils.SBCommonUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each send helper ends in exactly one call to one of these two callbacks.
 */
interface SBResultDelegate {
    fun onResolvePromise(result: Any?)
    fun onRejectPromise(error: SBWrapperError)

    // The operations call the helpers below on the delegate itself (`delegate.sendResult…(x)`);
    // each hands on to the companion form of the same name.

    fun sendResultOnMainThread(result: String) = Companion.sendResultOnMainThread(this, result)

    fun sendResultOnMainThread(result: JSONArray) = Companion.sendResultOnMainThread(this, result)

    fun sendResultOnMainThread(result: JSONObject) = Companion.sendResultOnMainThread(this, result)

    fun sendResultOnMainThread(result: Boolean) = Companion.sendResultOnMainThread(this, result)

    fun sendSuccessOnMainThread() = Companion.sendSuccessOnMainThread(this)

    fun sendFailureOnMainThread(error: Throwable) = Companion.sendFailureOnMainThread(this, error)

    companion object {
        internal const val RESULT_KEY: String = "data"
        internal const val MESSAGE_KEY: String = "message"
        // Cancellation resolves rather than rejects, with {"status": CANCELED, "message":
        // message}. The message key is left out when message is null, and unlike the other sends
        // this one writes no log line.
        internal fun sendCanceledOnMainThread(
            resultDelegate: SBResultDelegate,
            message: String? = null
        ) {
            val json = JSONObject()
            json.put("status", SBResultStatus.CANCELED.toString())
            message?.let {
                json.put("message", message)
            }
            SBCommonUtils.runOnMainThread {
                resolveWithObject(resultDelegate, json)
            }
        }

        // The typed overloads below and sendSuccessOnMainThread pass the value to postResult
        // unchanged, with no status wrapper. A success resolves with null.
        internal fun sendResultOnMainThread(
            resultDelegate: SBResultDelegate,
            result: String
        ) {
            postResult(resultDelegate, result)
        }

        internal fun sendResultOnMainThread(
            resultDelegate: SBResultDelegate,
            result: JSONArray
        ) {
            postResult(resultDelegate, result)
        }

        internal fun sendResultOnMainThread(
            resultDelegate: SBResultDelegate,
            result: JSONObject
        ) {
            postResult(resultDelegate, result)
        }

        internal fun sendResultOnMainThread(
            resultDelegate: SBResultDelegate,
            result: Boolean
        ) {
            postResult(resultDelegate, result)
        }

        internal fun sendSuccessOnMainThread(
            resultDelegate: SBResultDelegate
        ) {
            postResult(resultDelegate, null)
        }

        // Wraps the result as {"status": OK, "data": result}, plus "metadata" only when metadata
        // is non-null, so the delegate gets a JSONObject instead of the bare value.
        internal fun sendResultWithStatusOnMainThread(
            resultDelegate: SBResultDelegate,
            result: Any,
            metadata: JSONObject? = null
        ) {
            LoggerProvider.getLogger().i(
                SBWrapper.loggerTag,
                "Resolve delegate: $resultDelegate with status and result: $result"
            )
            val json = JSONObject()
            json.put("status", SBResultStatus.OK.toString())
            json.put(RESULT_KEY, result)
            metadata?.let {
                json.put("metadata", metadata)
            }
            SBCommonUtils.runOnMainThread {
                resolveWithJson(resultDelegate, json)
            }
        }

        // MARK: - Failure

        internal fun sendFailureOnMainThread(
            delegate: SBResultDelegate,
            error: String
        ) {
            // The plain message is turned into a Throwable so that both failure overloads reach
            // the delegate as an SBWrapperError.
            postFailure(delegate, SBWrapperError(Throwable(error)))
        }

        internal fun sendFailureOnMainThread(
            delegate: SBResultDelegate,
            error: Throwable
        ) {
            postFailure(delegate, SBWrapperError(error))
        }

        // MARK: - Private

        private fun postResult(resultDelegate: SBResultDelegate, result: Any?) {
            // Logs at info level on the calling thread. The resolve itself happens later, inside
            // the main-thread block.
            LoggerProvider.getLogger().i(
                SBWrapper.loggerTag,
                "Resolve delegate: $resultDelegate with result: $result"
            )
            SBCommonUtils.runOnMainThread {
                resolveWithValue(resultDelegate, result)
            }
        }

        // Logs at error level first, then rejects inside the main-thread block.
        private fun postFailure(failureResultDelegate: SBResultDelegate, wrapperError: SBWrapperError) {
            LoggerProvider.getLogger().e(
                SBWrapper.loggerTag,
                "Send failure for delegate: $failureResultDelegate with error: $wrapperError"
            )
            SBCommonUtils.runOnMainThread {
                rejectWithError(failureResultDelegate, wrapperError)
            }
        }

        // The three resolve helpers differ only in the type of their parameter, and each one ends
        // in onResolvePromise.
        private fun resolveWithValue(delegate: SBResultDelegate, result: Any?) {
            delegate.onResolvePromise(result)
        }

        private fun resolveWithObject(delegate: SBResultDelegate, json: JSONObject) {
            delegate.onResolvePromise(json)
        }

        private fun resolveWithJson(delegate: SBResultDelegate, json: JSONObject) {
            delegate.onResolvePromise(json)
        }

        private fun rejectWithError(delegate: SBResultDelegate, e: SBWrapperError) {
            delegate.onRejectPromise(e)
        }
    }
}

/*
 * Bridges wrapper results to a Capacitor plugin call, resolving it with the result data or
 * rejecting it with the error details.
 */
package io.gallero.sdk.capacitor

import com.getcapacitor.JSObject
import com.getcapacitor.PluginCall
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

/**
 * Basic delegate to return the result via the provided pluginCall
 */
class GalleroSDKPluginResultDelegate(private val pluginCall: PluginCall) : SBResultDelegate {
    override fun onResolvePromise(result: Any?) {
        if (result != null) {
            // A JSONObject result becomes the call's data as is. Any other non-null value is
            // wrapped under the key "result", and null resolves with no data.
            if (result is JSONObject) {
                pluginCall.resolve(JSObject.fromJSONObject(result))
            } else {
                pluginCall.resolve(JSObject.fromJSONObject(JSONObject().put("result", result)))
            }
        } else {
            pluginCall.resolve()
        }
    }

    override fun onRejectPromise(error: SBWrapperError) {
        // The numeric error code is sent in its string form.
        pluginCall.reject(error.message, error.code.toString())
    }
}

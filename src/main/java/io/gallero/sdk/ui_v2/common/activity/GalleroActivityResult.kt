/*
 * Wraps registerForActivityResult for activities and for fragments so that the callback gets only
 * the payload of a Result.Success. Any other result is dropped without notice, and an exception
 * thrown by the callback is logged rather than rethrown.
 */
package io.gallero.sdk.ui_v2.common.activity

import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import io.gallero.common.Result

internal inline fun <I, O, R: Result<O>> AppCompatActivity.registerForActivityResultOk(
    contract: ActivityResultContract<I, R>,
    crossinline callback: (result: O) -> Unit
): ActivityResultLauncher<I> {
    return registerForActivityResult(contract) {
        // Failures and cancellations never reach the callback. Callers that need the close reason
        // must register without this wrapper.
        if (it is Result.Success<*>) {
            try {
                // The cast to O is unchecked, so a wrong payload type fails only where the
                // callback uses it; that happens inside the try, so it is logged.
                @Suppress("UNCHECKED_CAST") callback(it.data as O)
            } catch (e: Throwable) {
                // errors thrown by the callback are logged
                Log.e("ActivityResult", "Activity result callback failed", e)
            }
        }
    }
}

internal inline fun <I, O, R: Result<O>> Fragment.registerForActivityResultOk(
    contract: ActivityResultContract<I, R>,
    crossinline callback: (result: O) -> Unit
): ActivityResultLauncher<I> {
    return registerForActivityResult(contract) {
        // Same filtering as in the activity version; only the log message differs.
        if (it is Result.Success<*>) {
            try {
                @Suppress("UNCHECKED_CAST") callback(it.data as O)
            } catch (e: Throwable) {
                // errors thrown by the callback are logged
                Log.e("ActivityResult", "Fragment result callback failed", e)
            }
        }
    }
}

package io.gallero.sdk.util.view

import android.content.Context
import android.content.ContextWrapper
import androidx.lifecycle.LifecycleOwner

/**
 * The lifecycle owner behind a view's context: the context itself or the first one it wraps that
 * is a [LifecycleOwner] (an activity, usually), or null.
 */
fun unwrapLifecycleOwner(context: Context): LifecycleOwner? {
    var current: Context? = context
    while (current != null) {
        if (current is LifecycleOwner) {
            return current
        }
        current = (current as? ContextWrapper)?.baseContext
    }
    return null
}

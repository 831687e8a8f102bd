/*
 * Forwards a lifecycle owner's start and stop events to a camera state callback as resume and
 * pause, and unregisters itself when the owner is destroyed.
 */
package io.gallero.sdk.ui.camera

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import io.gallero.sdk.camera.CameraStateCallback

class CameraStateCallbackWrapper(
    val stateCallback: CameraStateCallback,
) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart(lifecycleOwner: LifecycleOwner) {
        stateCallback.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop(lifecycleOwner: LifecycleOwner) {
        stateCallback.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(lifecycleOwner: LifecycleOwner) {
        // Removing the observer drops the owner's reference to this wrapper, so no later events
        // reach the callback.
        lifecycleOwner.lifecycle.removeObserver(this)
    }
}

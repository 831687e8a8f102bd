package io.gallero.sdk

import android.content.Context
import io.gallero.sdk.di.SdkComponent

/**
 * Hands the screens' DI graphs the SDK's component, the one GalleroSDKInitializer built for the
 * process.
 */
internal class SdkComponentProvider(private val context: Context) {

    /**
     * The process's SDK component. Going through the facade first makes a call before
     * initialization fail with the SDK's own "not initialized" error.
     */
    val sdkComponent: SdkComponent
        get() {
            GalleroSDK(context)
            return GalleroSDK.sdkComponent!!
        }
}

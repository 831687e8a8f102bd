package io.gallero.sdk.ui_v2

import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition

/**
 * Closes a screen right away when the SDK has not been initialized, since its scanners cannot run
 * then.
 */
class GalleroSdkTerminateCondition : TerminateCondition {
    override fun terminateOnCreate(): Boolean = !GalleroSDKInitializer.isInitialized()
}

package io.gallero.sdk

/**
 * What SdkInitializer.getImplementation() finds on the initializer's companion: whether the SDK
 * was initialized in this process.
 */
interface Initializable {
    fun isInitialized(): Boolean
}

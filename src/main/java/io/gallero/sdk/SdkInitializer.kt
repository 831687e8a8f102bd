/*
 * Finds the available initializer class by reflection, preferring the full SDK one and falling
 * back to the barcode scanner one, and returns its companion object as Initializable.
 */
package io.gallero.sdk

interface SdkInitializer {
    companion object {
        @JvmStatic
        @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchFieldException::class)
        fun getImplementation(): Initializable {
            val initializerClass: Class<*>
            initializerClass = try {
                Class.forName("io.gallero.sdk.GalleroSDKInitializer")
            } catch (e: ClassNotFoundException) {
                // If neither class is present, this second ClassNotFoundException propagates to
                // the caller.
                Class.forName("io.gallero.sdk.barcode_scanner.GalleroBarcodeScannerSDKInitializer")
            }
            // Companion is a static field, so get takes null as its receiver.
            val companionModuleInstance = initializerClass.getDeclaredField("Companion").get(null)
            return companionModuleInstance as Initializable
        }
    }
}

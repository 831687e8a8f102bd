/*
 * Holds one process-wide SapManager and the application context. initializeSapManager sets both,
 * and they are read later through getInstance and context. Creating the manager takes the license
 * key from the argument or, when that is null, from the app's manifest meta-data, and installs it
 * only if a key is found. Both accessors throw IllegalStateException until initialization has run.
 */
package io.gallero.sdk.security

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import io.gallero.sap.SapManager
import io.gallero.sdk.util.log.LoggerProvider

object SapSingleton {
    private var sapManager: SapManager? = null

    /**
     * Application context stored on SDK initialization.
     */
    private var applicationContext: Context? = null

    /**
     * Throws until initializeSapManager has stored a context.
     */
    val context: Context
        get() = applicationContext
                ?: throw IllegalStateException(
                        "Gallero SDK is not initialized." +
                                " Please use GalleroSDKInitializer or BarcodeGalleroSDKInitializer for the first SDK initialization."
                )

    fun createSapManager(context: Context, license: String?): SapManager =
            SapManager().also {
                var licenseKey = license

                // the license key can also be defined as meta-data in AndroidManifest
                if (licenseKey == null) {
                    // A package that cannot be found is treated the same as having no meta-data,
                    // which leaves licenseKey null.
                    @Suppress("DEPRECATION")
                    val metaData: Bundle? = try {
                        context.packageManager.getApplicationInfo(
                                context.packageName,
                                PackageManager.GET_META_DATA
                        ).metaData
                    } catch (e: PackageManager.NameNotFoundException) {
                        null // if it is not found, then null
                    }

                    if (metaData != null && metaData.containsKey("GALLERO_SDK_LICENSE_KEY")) {
                        @Suppress("DEPRECATION")
                        licenseKey = metaData.getString("GALLERO_SDK_LICENSE_KEY")
                    }
                }

                LoggerProvider.getLogger().apply {
                    d("Gallero licensing", "Application ID: ${context.packageName}")
                    // Only whether a key exists is logged, never the key itself.
                    d("Gallero licensing", "License: ${if (licenseKey != null) "provided" else "null"}")
                }

                // When neither source gives a key, the manager is returned without install being
                // called.
                licenseKey?.also { key ->
                    it.install(context, key)
                }
            }

    @Synchronized
    @JvmStatic
    fun getInstance(): SapManager =
            sapManager ?: throw IllegalStateException(
                    "Gallero SDK is not initialized." +
                            " Please use GalleroSDKInitializer or BarcodeGalleroSDKInitializer for the first SDK initialization."
            )

    @Synchronized
    @JvmStatic
    fun initializeSapManager(
            context: Context,
            license: String?
    ) {
        // If createSapManager throws, neither field is assigned, so both accessors keep throwing.
        sapManager = createSapManager(context.applicationContext, license)
        applicationContext = context.applicationContext
    }
}

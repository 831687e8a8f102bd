/*
 * Sets up the document SDK wrapper and deletes its stored data. initializeSdk runs
 * initializeWrapper through SBWrapper.runFunction with the initialization and license checks
 * switched off. initializeWrapper fills SBWrapper's shared application, SDK type and Gson, chooses
 * the storage directories, and then initializes the native SDK. cleanup first needs license info,
 * then deletes documents and storage on the thread pool and reports the result on the main thread.
 */
package io.gallero.sdk_wrapper.document.operations.setup

import android.app.Application
import android.util.Log
import androidx.core.net.toFile
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.enums.SBSDKType
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.utils.SBStorageUtils
import java.io.File
import org.json.JSONObject

object SBDSetupOperations {

    private fun initializeWrapper(application: Application, configurationAsJSON: JSONObject, resultDelegate: SBResultDelegate) {
        SBWrapper.application = application
        SBWrapper.sdkType = SBSDKType.DS

        SBWrapper.gson = SBDWrapper.gsonBuilder.create()

        // The configuration is deserialized first because the logging flag, the SDK initializer
        // and the storage settings all read from it.
        val configuration = configurationAsJSON.deserialize(SBDSdkConfiguration::class.java)

        if (configuration.loggingEnabled) {
            Log.i(SBWrapper.loggerTag, "Wrapper v8.0.1.2")
        }

        val sdkInitializer = GalleroSDKInitializer().fromWrapperConfig(configuration)

        // With a custom Uri, the native directory is the Uri's own file and the wrapper directory
        // is a child of it; androidx toFile throws for schemes other than file. Without one, both
        // directories sit side by side under filesDir.
        configuration.storageBaseDirectoryUri?.let { uri ->
            // configure custom base directory
            SBStorageUtils.baseNativeStorageDirectory = uri.toFile()
            SBStorageUtils.baseWrapperDirectory = uri.buildUpon().appendPath("gallero_sdk_wrapper").build().toFile()
        } ?: run {
            // configure default base directories for native SDK and wrapper
            SBStorageUtils.baseNativeStorageDirectory = File(application.filesDir, "gallero-sdk")
            SBStorageUtils.baseWrapperDirectory = File(application.filesDir, "gallero_sdk_wrapper")
        }

        val licenseInfo = sdkInitializer.initialize(application)

        // A null format leaves the existing SBDWrapper.storageImageFormat unchanged.
        configuration.storageImageFormat?.let {
            SBDWrapper.storageImageFormat = it
        }

        SBWrapper.setWrapperInitializationAndSendResult(licenseInfo, resultDelegate)
    }

    private fun cleanupStorageAndDocuments(resultDelegate: SBResultDelegate) {
        try {
            SBDWrapper.cleaner.run {
                cleanUpSnappedDocumentsData()
                cleanUpAllDraftPagesData()
            }

            @Suppress("DEPRECATION")
            SBDWrapper.legacyPageFileStorage.removeAll()

            SBStorageUtils.cleanupWrapperStorage()

            // getOrThrow turns a failed Result into an exception so the catch below reports it.
            // The earlier deletions stay done.
            SBDWrapper.documentApi.deleteAllDocuments().getOrThrow()

            SBResultDelegate.sendSuccessOnMainThread(resultDelegate)
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, e)
        }
    }

    private fun cleanStorageFolder(resultDelegate: SBResultDelegate) {
        LoggerProvider.getLogger().i(SBWrapper.loggerTag, "Cleaning storage folder ...")
        // Runs off the caller's thread, so cleanup returns before deletion finishes; the delegate
        // reports completion.
        SBWrapper.threadPool.execute { cleanupStorageAndDocuments(resultDelegate) }
    }

    @JvmStatic
    fun cleanup(resultDelegate: SBResultDelegate) {
        // A null license result skips the cleanup entirely.
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
            SBWrapper.runFunction(licenseInfo, resultDelegate) {
                cleanStorageFolder(resultDelegate)
            }
        }
    }

    @JvmStatic
    fun initializeSdk(application: Application, configurationAsJSON: JSONObject, resultDelegate: SBResultDelegate) =
        SBWrapper.runFunction(licenseInfo = null,
            resultDelegate = resultDelegate,
            requiresInitialization = false,
            requiresValidLicense = false) {
            initializeWrapper(application, configurationAsJSON, resultDelegate)
        }
}

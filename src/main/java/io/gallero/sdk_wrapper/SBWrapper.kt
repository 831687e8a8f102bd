/*
 * Holds process-wide wrapper state: an initialization flag, the Application, the SDK type, a
 * shared Gson with a barcode scanner configuration adapter, and a lazily created thread pool.
 * Operations go through runFunction, which checks initialization and the license before running
 * the work and reports each failure to the delegate on the main thread. For calls that require
 * initialization, setWrapperInitializationAndSendResult must run first.
 */
package io.gallero.sdk_wrapper

import android.app.Application
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.gallero.common.Result
import io.gallero.sap.isValid
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk_wrapper.barcode.json_helpers.SBBarcodeScannerConfigurationTypeAdapter
import io.gallero.sdk_wrapper.enums.SBSDKType
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendFailureOnMainThread
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendResultOnMainThread
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object SBWrapper {

    /**
     * Only setWrapperInitializationAndSendResult sets this, and nothing here resets it to false.
     */
    private var initialized: Boolean = false

    internal var application: Application? = null


    internal var sdkType: SBSDKType = SBSDKType.DS

    private val gsonBuilderLazy = lazy {
        GsonBuilder()
            // BS
            .registerTypeAdapter(
                BarcodeScannerConfiguration::class.java,
                SBBarcodeScannerConfigurationTypeAdapter()
            )
    }

    @JvmField
    var gson: Gson = gsonBuilderLazy.value.create()

    internal val gsonBuilder: GsonBuilder get() = gsonBuilderLazy.value

    /**
     * The pool is created on first access to threadPool, and it creates threads on demand.
     */
    private val threadPoolLazy = lazy { Executors.newCachedThreadPool() }
    internal val threadPool: ExecutorService get() = threadPoolLazy.value

    internal fun <T> runFunction(
        licenseInfo: LicenseInfo?,
        resultDelegate: SBResultDelegate,
        requiresInitialization: Boolean = true,
        requiresValidLicense: Boolean = true,
        functionCall: () -> T
    ): T? {
        if (requiresInitialization && !initialized) {
            sendFailureOnMainThread(
                resultDelegate,
                SBWrapperError.ApplicationNotSet()
            )
            return null
        }

        // If licenseInfo is null here, !! throws outside the try block, so the exception reaches
        // the caller rather than the delegate.
        if (requiresValidLicense) {
            if (!licenseInfo!!.isValid()) {
                sendFailureOnMainThread(
                    resultDelegate,
                    Result.InvalidLicenseError()
                )
                return null
            }
        }

        // Only the synchronous part of functionCall is covered. Work it queues on other threads
        // must report its own errors. A null return means a failure has already been sent to the
        // delegate.
        return try {
            functionCall()
        } catch (e: Throwable) {
            sendFailureOnMainThread(
                resultDelegate,
                e
            )
            null
        }
    }

    internal var loggerTag = "GalleroSDKWrapper"

    internal fun setWrapperInitializationAndSendResult(licenseInfo: LicenseInfo, resultDelegate: SBResultDelegate) {
        // The flag is set before the result is sent, so code reacting to the delegate already sees
        // the wrapper as initialized.
        initialized = true
        LoggerProvider.logger.i(loggerTag, "Gallero $sdkType initialized")
        sendResultOnMainThread(resultDelegate, licenseInfo.toJson())
    }
}

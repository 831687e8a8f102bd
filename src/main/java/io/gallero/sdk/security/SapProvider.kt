package io.gallero.sdk.security

import android.app.Application
import io.gallero.sap.SapManager
import javax.inject.Provider

/**
 * Gives the DI graph the process's [SapManager]: the one GalleroSDKInitializer installed the
 * licence into. When none was installed yet, one is made for [application], taking the licence
 * key from the manifest meta-data if there is one.
 */
class SapProvider(private val application: Application) : Provider<SapManager> {

    override fun get(): SapManager =
        runCatching { SapSingleton.getInstance() }.getOrElse {
            SapSingleton.initializeSapManager(application, null)
            SapSingleton.getInstance()
        }
}

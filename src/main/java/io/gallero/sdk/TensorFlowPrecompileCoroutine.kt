/*
 * Precompiles TensorFlow programs into the app's code cache directory on the caller's dispatcher,
 * then invokes the optional precompile callback on the main thread.
 */
package io.gallero.sdk

import android.app.Application
import io.gallero.common.util.TensorFlowUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TensorFlowPrecompileCoroutine(
    application: Application,
    sdkInitializer: GalleroSDKInitializer,
) {
    val cachePath = application.codeCacheDir.absolutePath
    TensorFlowUtils.precompilePrograms(cachePath)
    withContext(Dispatchers.Main) {
        sdkInitializer.precompilingGpuMlModelsCallback?.invoke()
    }
}

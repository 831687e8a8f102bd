// Stands in for the natives of io.gallero.common.util.TensorFlowUtils: switches for hardware that isn't here.
package io.gallero.stubs

import io.gallero.common.util.TensorFlowUtils
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * There is no GPU or XNNPACK delegate here: the switches only record the last setting.
 */
@Implements(TensorFlowUtils::class)
class ShadowTensorFlowUtils {

    companion object {
        var gpuProgramCaching: Boolean? = null
        var gpuAcceleration: Boolean? = null
        var xnnpackAcceleration: Boolean? = null
        var precompiledCodeCacheDir: String? = null

        @JvmStatic
        @Implementation
        fun allowGpuProgramCaching(allow: Boolean) {
            gpuProgramCaching = allow
        }

        @JvmStatic
        @Implementation
        fun allowGpuAcceleration(allow: Boolean) {
            gpuAcceleration = allow
        }

        @JvmStatic
        @Implementation
        fun allowXnnpackAcceleration(allow: Boolean) {
            xnnpackAcceleration = allow
        }

        @JvmStatic
        @Implementation
        fun precompilePrograms(codeCacheDirPath: String) {
            precompiledCodeCacheDir = codeCacheDirPath
        }
    }
}

/*
 * Sets native TensorFlow acceleration flags from the caller's choices and a per-device deny list.
 * prepareTensorFlow builds an uppercase BRAND_MODEL key and switches off GPU program caching for
 * listed models. It forces GPU acceleration off for a listed brand or model and passes the XNNPACK
 * choice through unchanged.
 */
package io.gallero.common.util

import android.os.Build

class TensorFlowUtils {
    companion object {
        /**
         * Entries are matched by exact string equality against the BRAND_MODEL key, so a model
         * string with any extra suffix does not match.
         */
        private val MODELS_WITHOUT_GPU_PROGRAM_CACHING = listOf(
            "SAMSUNG_SM-S908",
            "SAMSUNG_SM-S906",
            "SAMSUNG_SM-S901"
        )
        private val MODELS_WITHOUT_GPU_ACCELERATION = listOf(
            "CAT_S52",
            "BLACKVIEW_BV4900",
            "REDMI_ANGELICA",
            "REDMI_ANGELICAN",
            "REDMI_M2006C3MNG",
            "REDMI_M2006C3MG",
            "REDMI_DANDELION",
            "REDMI_220233L2G",
            "REDMI_M2006C3LC",
            "REDMI_M2006C3LG",
            "REDMI_M2006C3LI",
            "REDMI_M2006C3LVG",
            "REDMI_CATTAIL",
            "REDMI_M2006C3MII",
            "REDMI_GALAHAD",
            "REDMI_M2004J19C",
            "REDMI_M2004J19G",
            "REDMI_M2010J19SI",
            "SAMSUNG_SM-G530FZ"
        )
        private val BRANDS_WITHOUT_GPU_ACCELERATION = listOf(
            "WIKO",
        )

        @JvmStatic
        fun prepareTensorFlow(
            allowXnnpackAcceleration: Boolean,
            allowGpuAcceleration: Boolean
        ) {
            val modelName = getDeviceModelByBrandName()
            val brandName = getDeviceBrandName()
            // Caching is only ever switched off here. For models not in the list this call is
            // skipped and the native setting stays as it was.
            if (modelName in MODELS_WITHOUT_GPU_PROGRAM_CACHING) allowGpuProgramCaching(false)
            // Example: brand "Redmi" and model "dandelion" give "REDMI_DANDELION". That key is
            // listed, so GPU stays off even when the caller allowed it. For WIKO the brand alone
            // is enough.
            if (brandName in BRANDS_WITHOUT_GPU_ACCELERATION ||
                modelName in MODELS_WITHOUT_GPU_ACCELERATION) {
                allowGpuAcceleration(false)
            } else {
                allowGpuAcceleration(allowGpuAcceleration)
            }
            allowXnnpackAcceleration(allowXnnpackAcceleration)
        }

        private fun getDeviceModelByBrandName(): String {
            return getDeviceBrandName() + "_" + getDeviceModelName()
        }

        private fun getDeviceModelName(): String {
            return Build.MODEL.uppercase()
        }

        private fun getDeviceBrandName(): String {
            return Build.BRAND.uppercase()
        }

        @JvmStatic
        private external fun allowGpuProgramCaching(allow: Boolean)

        @JvmStatic
        private external fun allowGpuAcceleration(allow: Boolean)

        @JvmStatic
        private external fun allowXnnpackAcceleration(allow: Boolean)

        @JvmStatic
        external fun precompilePrograms(codeCacheDirPath: String)
    }
}

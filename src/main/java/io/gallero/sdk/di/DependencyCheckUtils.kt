/*
 * Checks at runtime whether optional SDK classes are on the classpath by loading them by name.
 * Package checks report presence as a Boolean, while checkDependency throws the dependency's own
 * exception when its anchor class is absent.
 */
package io.gallero.sdk.di

import io.gallero.sdk.exceptions.base.GradleDependencyException

internal object DependencyCheckUtils {
    @JvmStatic
    fun isModulePresent(sdkPackageNumber: Int): Boolean {
        // Only 2, 3 and 4 pass; 1 or 5 makes check throw IllegalStateException before any lookup.
        check(2 <= sdkPackageNumber && sdkPackageNumber < 5, lazyMessage = {
            "Invalid SDK package expected: gallero-sdk-$sdkPackageNumber. Check yor setup!"
        })
        return try {
            // For 3 this loads io.gallero.sdk.P3Module. The class is loaded by name, never
            // instantiated.
            Class.forName("io.gallero.sdk.P${sdkPackageNumber}Module")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    fun isSdkP2(): Boolean = isModulePresent(2)
    /**
     * These getters rerun the class lookup on every read; nothing is cached.
     */
    val isSdkP3: Boolean get() = isModulePresent(3)
    val isSdkP4: Boolean get() = isModulePresent(4)

    fun checkDependency(dependency: RequiredDependency) {
        with(dependency) {
            // With the default package this gives io.gallero.sdk.<anchor>.
            val className = "$assetModuleAnchorClassPackageName.$assetModuleAnchorClassName"
            val noAssetModule: GradleDependencyException? = try {
                Class.forName(className)
                null
            } catch (e: ClassNotFoundException) {
                exceptionFactory()
            }

            noAssetModule?.let { throw it }
        }
    }
}

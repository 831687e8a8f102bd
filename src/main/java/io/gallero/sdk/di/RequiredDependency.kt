package io.gallero.sdk.di

import io.gallero.sdk.exceptions.base.GradleDependencyException

/**
 * A module counts as present when its anchor class can be loaded by name.
 */
internal interface RequiredDependency {
    val exceptionFactory: () -> GradleDependencyException

    /**
     * The SDK has its modular structure.
     * Every module has a marker anchor class that
     * has to be present in the classpath
     */
    val assetModuleAnchorClassName: String
    /**
     * Override this for an anchor outside io.gallero.sdk.
     */
    val assetModuleAnchorClassPackageName get() = DEFAULT_SDK_PACKAGE_NAME

    companion object {
        const val DEFAULT_SDK_PACKAGE_NAME = "io.gallero.sdk"
    }
}

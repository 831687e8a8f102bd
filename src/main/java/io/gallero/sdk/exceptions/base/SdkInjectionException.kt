package io.gallero.sdk.exceptions.base

/**
 * Thrown when the SDK's dependency graph can't provide an object (e.g. a system service is missing).
 */
class SdkInjectionException(override val message: String) : RuntimeException()

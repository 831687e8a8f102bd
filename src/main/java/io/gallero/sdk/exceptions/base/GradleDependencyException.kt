package io.gallero.sdk.exceptions.base

/**
 * Thrown when an SDK module that a feature needs is missing from the app's dependencies (its
 * anchor class is not on the class path). The message says which dependency to add.
 */
class GradleDependencyException(override val message: String) : RuntimeException()

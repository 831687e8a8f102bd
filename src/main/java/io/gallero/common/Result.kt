/*
 * Defines a result type that is either a Success carrying data or one of several Failure
 * subclasses. Each Failure is also a Throwable, so it can be returned as a value or thrown and
 * caught as the same object. The accessors turn a result into its error, its value, or a thrown
 * failure.
 */
package io.gallero.common

sealed interface Result<out T> {
    data class Success<T>(val data: T) : Result<T> {
        /**
         * Shared Success instance for operations that produce no data.
         */
        companion object {
            @JvmStatic
            val UNIT = Success(Unit)
        }
    }
    /**
     * Because Failure extends Throwable, getOrThrow can throw the result itself, and callers can
     * catch a specific subtype such as TimeoutError.
     */
    sealed class Failure(message: String) : Result<Nothing>, Throwable(message)

    class InvalidArgumentError(message: String): Failure(message)
    class InvalidLicenseError(message: String = "License requirements are not satisfied."): Failure(message)
    class NullPointerError(message: String): Failure(message)
    class IllegalStateError(message: String): Failure(message)
    class UnknownError(message: String): Failure(message)
    class IoError(message: String): Failure(message)
    class TimeoutError(message: String): Failure(message)
    class OutOfMemoryError(message: String): Failure(message)
    class InvalidImageRefError(message: String): Failure(message)
    class InvalidDataError(message: String): Failure(message)
    class ComponentUnavailableError(message: String): Failure(message)
    class OperationCanceledError(message: String): Failure(message)

    fun errorOrNull(): Failure? = when (this) {
        is Success -> null
        is Failure -> this
    }

    /**
     * A Success whose data is null also gives null here, so a null return does not by itself mean
     * failure.
     */
    fun getOrNull(): T? = when (this) {
        is Success -> {
            data
        }
        is Failure -> null
    }

    fun getOrThrow(): T = when (this) {
        is Success -> {
            data
        }
        is Failure -> {
            throw this
        }
    }
}

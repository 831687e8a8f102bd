/*
 * Turns thrown exceptions into Result values and combines several Results. Failures are
 * Throwables: they are thrown out of ReturnBlockScope blocks, caught and returned as values, or
 * merged as suppressed exceptions. catchWithResult and onFailure map a thrown Result.Failure
 * unchanged, IOException, IllegalStateException and IllegalArgumentException to IoError,
 * IllegalStateError and InvalidArgumentError, and anything else to UnknownError.
 */
package io.gallero.sdk.common

import io.gallero.common.Result
import io.gallero.common.ReturnBlockScope

import java.io.IOException

import kotlinx.coroutines.flow.Flow

/**
 * Empty gives null and one element is returned as is. Two failures give an UnknownError whose
 * message reads "Multiple failures (2):" plus lines "  0: …" and "  1: …", with both originals
 * attached as suppressed.
 */
fun Collection<Result.Failure>.toMergedFailure(): Result.Failure? {
    if (isEmpty()) return null
    if (size == 1) return first()
    val s = buildString {
        append("Multiple failures ($size):\n")
        this@toMergedFailure.forEachIndexed { i, e -> append("  $i: ${e::class.simpleName}: ${e.message}\n") }
    }
    return Result.UnknownError(s).apply {
        this@toMergedFailure.forEach { this@apply.addSuppressed(it) }
    }
}

// Failures while closing after a successful block are collected and the first one is rethrown.
inline fun <T, R : AutoCloseable> Collection<R>.useAll(block: (List<R>) -> T): T {
    // Holds the block's exception, or else the first close failure, so that later close failures
    // can be suppressed onto it.
    var exception: Throwable? = null
    return try {
        block(this.toList())
    } catch (e: Throwable) {
        exception = e
        throw e
    } finally {
        // Every resource is closed even if the block or an earlier close threw; a block exception
        // is rethrown with any close failures suppressed onto it.
        forEach {
            try {
                it.close()
            } catch (e: Throwable) {
                exception?.addSuppressed(e)
                    ?: run { exception = e }
            }
        }
        exception?.let { throw it }
    }
}

inline fun <R> catchWithResult(block: ReturnBlockScope.() -> R): Result<R> = try {
    Result.Success(ReturnBlockScope().block())
} catch (failure: Result.Failure) {
    failure
} catch (e: IOException) {
    Result.IoError(e.message ?: "IO error")
} catch (e: IllegalStateException) {
    Result.IllegalStateError(e.message ?: "Illegal state error")
} catch (e: IllegalArgumentException) {
    Result.InvalidArgumentError(e.message ?: "Invalid argument error")
} catch (e: Throwable) {
    Result.UnknownError(e.message ?: "Unknown error")
}

inline fun <T, reified R : Result.Failure> Result<T>.onFailure(
    clazz: Class<R>,
    block: ReturnBlockScope.(R) -> Unit
): Result<T> =
    try {
        // The block runs only on an exact runtime class match, so a subclass of clazz is skipped;
        // if the block throws, the mapped failure replaces this result.
        if (this::class.java == clazz) block(ReturnBlockScope(), this as R)
        this
    } catch (failure: Result.Failure) {
        failure
    } catch (e: IOException) {
        Result.IoError(e.message ?: "IO error")
    } catch (e: IllegalStateException) {
        Result.IllegalStateError(e.message ?: "Illegal state error")
    } catch (e: IllegalArgumentException) {
        Result.InvalidArgumentError(e.message ?: "Invalid argument error")
    } catch (e: Throwable) {
        Result.UnknownError(e.message ?: "Unknown error")
    }


@Suppress("UNCHECKED_CAST")
inline fun <T1, T2, R> combine(
    p1: Flow<Result<T1>>,
    p2: Flow<Result<T2>>,
    crossinline block: suspend ReturnBlockScope.(T1, T2) -> Result<R>
): Flow<Result<R>> =
    kotlinx.coroutines.flow.combine(p1, p2) { r1, r2 ->
        when {
            // Inputs are checked in argument order, so if both are non-success, r1 is emitted.
            // Nothing is emitted until each flow has emitted once.
            r1 !is Result.Success -> return@combine r1 as Result<R>
            r2 !is Result.Success -> return@combine r2 as Result<R>
            else -> try {
                ReturnBlockScope().block(r1.data, r2.data)
            } catch (failure: Result.Failure) {
                failure
            } catch (e: Throwable) {
                // Unlike catchWithResult, every non-Failure exception becomes UnknownError here,
                // IOException included.
                Result.UnknownError(e.message ?: "Unknown error")
            }
        }
    }

@Suppress("UNCHECKED_CAST")
inline fun <T1, T2, T3, R> combineResults(
    p1: Flow<Result<T1>>,
    p2: Flow<Result<T2>>,
    p3: Flow<Result<T3>>,
    crossinline block: suspend ReturnBlockScope.(T1, T2, T3) -> Result<R>
): Flow<Result<R>> =
    kotlinx.coroutines.flow.combine(p1, p2, p3) { r1, r2, r3 ->
        when {
            r1 !is Result.Success -> return@combine r1 as Result<R>
            r2 !is Result.Success -> return@combine r2 as Result<R>
            r3 !is Result.Success -> return@combine r3 as Result<R>
            else -> try {
                ReturnBlockScope().block(r1.data, r2.data, r3.data)
            } catch (failure: Result.Failure) {
                failure
            } catch (e: Throwable) {
                Result.UnknownError(e.message ?: "Unknown error")
            }
        }
    }

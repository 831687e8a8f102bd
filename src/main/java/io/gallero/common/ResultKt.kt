/*
 * Extension helpers that transform, chain and combine Result values. Each lambda runs on a fresh
 * ReturnBlockScope. In the map, onSuccess and combine helpers, a Failure thrown by the lambda
 * becomes the returned result, and any other Throwable becomes UnknownError with its message. An
 * input Failure skips the transform and is passed on unchanged.
 */
package io.gallero.common

fun <T> Result<T>.getOrDefault(value: T) = when(this) {
    is Result.Success -> data
    is Result.Failure -> value
}

/**
 * Unwraps the outer result into its element results, keeping successes and failures alike. An
 * outer Failure gives an empty list.
 */
fun <T> Result<Collection<Result<T>>>.flatmap(): Collection<Result<T>> = when(this) {
    is Result.Success -> data.flatMap { element ->
        when(element) {
            is Result.Success -> listOf(element)
            is Result.Failure -> listOf(element)
        }
    }
    is Result.Failure -> emptyList()
}

/**
 * Keeps only the data of successes, in order. For example, [Success(1), IoError, Success(3)] gives
 * [1, 3]. Because this uses mapNotNull, a Success holding null is dropped too.
 */
fun <T> Collection<Result<T>>.flatSuccesses(): Collection<T> = mapNotNull {
    when(it) {
        is Result.Success -> it.data
        is Result.Failure -> null
    }
}

fun <T, R> Result<T>.mapSuccess(block: ReturnBlockScope.(T) -> R): Result<R> = when (this) {
    is Result.Success -> try {
        Result.Success(ReturnBlockScope().block(data))
    } catch (failure: Result.Failure) {
        failure
    } catch (throwable: Throwable) {
        Result.UnknownError(throwable.message ?: "Unknown error")
    }
    is Result.Failure -> this
}

/**
 * Unlike mapSuccess, the block also runs for a Failure, so it can turn an error back into a
 * success.
 */
fun <T, R> Result<T>.mapResult(block: ReturnBlockScope.(Result<T>) -> Result<R>): Result<R> = try {
    ReturnBlockScope().block(this)
} catch (failure: Result.Failure) {
    failure
} catch (throwable: Throwable) {
    Result.UnknownError(throwable.message ?: "Unknown error")
}

/**
 * Turns a failure into a Success of the block's value. The bound T : R lets an untouched Success
 * pass through as Result<R>.
 */
fun <T : R, R> Result<T>.mapFailure(block: ReturnBlockScope.(Result.Failure) -> R): Result<R> = when (this) {
    is Result.Success -> this
    is Result.Failure -> try {
        Result.Success(ReturnBlockScope().block(this))
    } catch (failure: Result.Failure) {
        failure
    } catch (throwable: Throwable) {
        Result.UnknownError(throwable.message ?: "Unknown error")
    }
}

/**
 * If the side effect throws, the success is replaced by that Failure, or by an UnknownError for
 * any other exception.
 */
fun <T> Result<T>.onSuccess(block: ReturnBlockScope.(T) -> Unit): Result<T> = when (this) {
    is Result.Success -> {
        try {
            ReturnBlockScope().block(data)
            this
        } catch (failure: Result.Failure) {
            failure
        } catch (throwable: Throwable) {
            Result.UnknownError(throwable.message ?: "Unknown error")
        }
    }
    is Result.Failure -> this
}
/**
 * Canceled operations skip this block and are left to onCancellation. Whatever the block throws,
 * the original failure is returned.
 */
fun <T> Result<T>.onFailure(block: ReturnBlockScope.(Result.Failure) -> Unit): Result<T> = when (this) {
    is Result.OperationCanceledError -> this
    is Result.Failure -> {
        try {
            ReturnBlockScope().block(this)
            this
        } catch (failure: Result.Failure) {
            this
        } catch (throwable: Throwable) {
            Result.UnknownError(throwable.message ?: "Unknown error")
            this
        }
    }
    is Result.Success -> this
}

/**
 * The block runs only for OperationCanceledError. Anything it throws is swallowed, and the
 * original result is returned.
 */
fun <T> Result<T>.onCancellation(block: ReturnBlockScope.(Result.OperationCanceledError) -> Unit): Result<T> = when (this) {
    is Result.OperationCanceledError -> {
        try {
            ReturnBlockScope().block(this)
            this
        } catch (failure: Result.Failure) {
            this
        } catch (throwable: Throwable) {
            Result.UnknownError(throwable.message ?: "Unknown error")
            this
        }
    }
    is Result.Success -> this
    is Result.Failure -> this
}

/**
 * Inputs are checked left to right, and the first Failure is returned. For example, p1 = IoError
 * with p2 = TimeoutError gives the IoError. The block runs only when both inputs succeed.
 */
fun <T1, T2, R> combineResults(
    p1: Result<T1>,
    p2: Result<T2>,
    block: ReturnBlockScope.(T1, T2) -> Result<R>
): Result<R> = when (p1) {
    is Result.Success -> when (p2) {
        is Result.Success -> try {
            ReturnBlockScope().block(p1.data, p2.data)
        } catch (failure: Result.Failure) {
            failure
        } catch (throwable: Throwable) {
            Result.UnknownError(throwable.message ?: "Unknown error")
        }

        is Result.Failure -> p2
    }

    is Result.Failure -> p1
}

/**
 * The same rule holds for three inputs: p1 is checked before p2, and p2 before p3.
 */
fun <T1, T2, T3, R> combineResults(
    p1: Result<T1>,
    p2: Result<T2>,
    p3: Result<T3>,
    block: ReturnBlockScope.(T1, T2, T3) -> Result<R>
): Result<R> = when (p1) {
    is Result.Success -> when (p2) {
        is Result.Success -> when (p3) {
            is Result.Success -> try {
                ReturnBlockScope().block(p1.data, p2.data, p3.data)
            } catch (failure: Result.Failure) {
                failure
            } catch (throwable: Throwable) {
                Result.UnknownError(throwable.message ?: "Unknown error")
            }
            is Result.Failure -> p3
        }

        is Result.Failure -> p2
    }

    is Result.Failure -> p1
}

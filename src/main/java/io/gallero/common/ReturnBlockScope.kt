package io.gallero.common

/**
 * Receiver of the blocks run by the [Result] helpers (mapSuccess, catchWithResult, ...).
 *
 * Inside such a block [getOrReturn] unwraps a successful [Result] or throws its [Result.Failure];
 * the helper that runs the block catches the failure and returns it, so the block leaves early
 * with that failure as its result.
 */
class ReturnBlockScope {

    /** Returns the value of a [Result.Success], or throws the [Result.Failure] to leave the block. */
    fun <T> Result<T>.getOrReturn(): T = getOrThrow()

    /** Same as the extension form, for call sites that pass the result as an argument. */
    @JvmName("getOrReturnOf")
    fun <T> getOrReturn(result: Result<T>): T = result.getOrThrow()
}

package io.gallero.sdk.ui.result

/**
 * A handle to a result kept in a [ResultRepository]: the id it is stored under and its class, so
 * the holder can find the repository for [resultType] and fetch the result with [resultId].
 */
data class ResultWrapper<T>(
    val resultId: String,
    val resultType: Class<T>,
)

package io.gallero.sdk_wrapper.extensions

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/**
 * True when the collection exists and holds at least one element; the contract lets callers use
 * it as non-null afterwards.
 */
@OptIn(ExperimentalContracts::class)
fun <T> Collection<T>?.isNotNullOrEmpty(): Boolean {
    contract { returns(true) implies (this@isNotNullOrEmpty != null) }
    return !isNullOrEmpty()
}

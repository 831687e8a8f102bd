package io.gallero.tools.utils.kotlin

/** Calls [block] and returns the collection if it is not empty, otherwise does nothing and returns `null`. */
public fun <T> Collection<T>.takeIfNotEmpty(block: (Collection<T>) -> Unit): Collection<T>? {
    // An empty collection skips block, so callers can handle the empty case with ?:.
    if (isEmpty()) return null
    block(this)
    return this
}

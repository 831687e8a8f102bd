package io.gallero.sdk.camera.autosnapping

/**
 * A predicate that keeps state between checks and can start over, e.g. after a picture is taken.
 */
interface ResettablePredicate {
    fun reset()
}

package io.gallero.sdk.camera.autosnapping

/**
 * One condition an auto-snap must pass, checked on each new detection result.
 */
interface IAutoSnappingPredicate<T> {
    /**
     * @return true when this condition allows a snap now. Predicates that need no input are called
     * without a parameter.
     */
    @Suppress("UNCHECKED_CAST")
    fun checkState(param: T = Unit as T): Boolean
}

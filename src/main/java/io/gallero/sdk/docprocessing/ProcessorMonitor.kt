package io.gallero.sdk.docprocessing

/**
 * Told about each item once its processing has finished, so it can record the result.
 */
interface ProcessorMonitor<T> {
    fun onProcessed(item: T)
}

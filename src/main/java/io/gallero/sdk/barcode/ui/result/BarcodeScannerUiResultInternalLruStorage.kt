package io.gallero.sdk.barcode.ui.result

import io.gallero.sdk.barcode.ui.result.model.BarcodeScannerUiResultInternal
import io.gallero.sdk.ui.result.ResultStorage

/**
 * In-memory storage of barcode screen results that keeps only the [capacity] most recently used
 * ones: results no caller fetched (and their images) do not pile up.
 */
internal class BarcodeScannerUiResultInternalLruStorage(
    private val capacity: Int = DEFAULT_CAPACITY
) : ResultStorage<BarcodeScannerUiResultInternal> {

    /**
     * In access order, so the eldest entry is the least recently used one.
     */
    private val results = object : LinkedHashMap<String, BarcodeScannerUiResultInternal>(capacity, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, BarcodeScannerUiResultInternal>?): Boolean =
            size > capacity
    }

    @Synchronized
    override fun clear() = results.clear()

    override fun getAcceptedType(): Class<BarcodeScannerUiResultInternal> = BarcodeScannerUiResultInternal::class.java

    @Synchronized
    override fun removeResult(resultId: String) {
        results.remove(resultId)
    }

    @Synchronized
    override fun getResult(resultId: String): BarcodeScannerUiResultInternal? = results[resultId]

    /**
     * An existing id is overwritten; past [capacity], the least recently used result is dropped.
     */
    @Synchronized
    override fun putResult(resultId: String, result: BarcodeScannerUiResultInternal) {
        results[resultId] = result
    }

    companion object {
        private const val DEFAULT_CAPACITY = 10
    }
}

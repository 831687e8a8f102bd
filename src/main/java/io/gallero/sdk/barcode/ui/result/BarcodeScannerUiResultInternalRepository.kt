package io.gallero.sdk.barcode.ui.result

import io.gallero.sdk.barcode.ui.result.model.BarcodeScannerUiResultInternal
import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.ui.result.ResultStorage
import io.gallero.sdk.ui.result.ResultWrapper
import java.util.UUID

/**
 * Keeps barcode screen results in [storage] under ids of their own, so only the id travels in the
 * screen's result intent.
 */
internal class BarcodeScannerUiResultInternalRepository(
    val storage: ResultStorage<BarcodeScannerUiResultInternal>
) : ResultRepository<BarcodeScannerUiResultInternal> {

    override fun clear() = storage.clear()

    override fun getAcceptedType() = BarcodeScannerUiResultInternal::class.java

    override fun removeResult(resultId: String) {
        storage.removeResult(resultId)
    }

    /**
     * Each result gets a new random id, so adding the same result twice stores it twice.
     */
    override fun addResult(result: BarcodeScannerUiResultInternal): ResultWrapper<BarcodeScannerUiResultInternal> {
        val resultId = UUID.randomUUID().toString()
        storage.putResult(resultId, result)
        return ResultWrapper(resultId, BarcodeScannerUiResultInternal::class.java)
    }

    override fun getResult(resultId: String) = storage.getResult(resultId)

    /**
     * Returns null when nothing is stored under the id; the entry is removed either way.
     */
    override fun getResultAndErase(resultId: String): BarcodeScannerUiResultInternal? {
        val result = getResult(resultId)
        removeResult(resultId)
        return result
    }
}

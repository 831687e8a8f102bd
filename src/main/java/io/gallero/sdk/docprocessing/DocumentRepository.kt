/*
 * Wraps a ResultStorage of Document as a ResultRepository, keying each document by its uuid.
 * addResult returns a wrapper holding that uuid and the Document class, which callers later pass
 * to getResult or getResultAndErase.
 */
package io.gallero.sdk.docprocessing

import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.ui.result.ResultStorage
import io.gallero.sdk.ui.result.ResultWrapper

class DocumentRepository(val storage: ResultStorage<Document>
) : ResultRepository<Document> {

    override fun clear() = storage.clear()

    override fun getAcceptedType() = Document::class.java

    override fun removeResult(resultId: String) {
        storage.removeResult(resultId)
    }

    override fun addResult(result: Document): ResultWrapper<Document> {
        storage.putResult(result.uuid, result)
        return ResultWrapper(result.uuid, Document::class.java)
    }

    override fun getResult(resultId: String) = storage.getResult(resultId)

    /**
     * A one-shot read: the entry is removed whether or not the lookup found anything.
     */
    override fun getResultAndErase(resultId: String): Document? {
        val result = getResult(resultId)
        removeResult(resultId)
        return result
    }
}

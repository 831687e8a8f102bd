/*
 * Keeps Document results in memory in a plain map keyed by result id. Putting an existing id
 * replaces the earlier document, getResult gives null for unknown ids, and removing an unknown id
 * does nothing.
 */
package io.gallero.sdk.docprocessing

import io.gallero.sdk.ui.result.ResultStorage

internal class DocumentStorage : ResultStorage<Document> {

    private val documents = mutableMapOf<String, Document>()

    override fun clear() = documents.clear()

    override fun getAcceptedType(): Class<Document> = Document::class.java

    override fun removeResult(resultId: String) {
        documents.remove(resultId)
    }

    override fun getResult(resultId: String) = documents[resultId]

    override fun putResult(resultId: String, result: Document) {
        documents[resultId] = result
    }
}

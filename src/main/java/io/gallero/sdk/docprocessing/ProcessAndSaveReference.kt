/*
 * Wraps a Document as a plain function that forwards each call to its processAndSave.
 */
package io.gallero.sdk.docprocessing

class ProcessAndSaveReference(
    private val document: Document
) : (() -> Any?) -> Any? {
    override fun invoke(function: () -> Any?): Any? {
        return document.processAndSave(function)
    }
}

/*
 * Picks a Composer for each document: any document with size above zero gets a DummyComposer, an
 * empty one whose name ends in ".jpg" (case-sensitive) gets jpegComposer, and the rest get
 * simpleComposer.
 */
package io.gallero.sdk.docprocessing.compose

import io.gallero.sdk.entity.Document

class BaseComposerFactory(private val simpleComposer: SimpleComposer, private val jpegComposer: JpegComposer) :
    ComposerFactory {
    override fun composerForDocument(document: Document): Composer {
        return when {
            document.name.endsWith(".jpg") && document.size > 0 -> ComposerFactory.DummyComposer()
            document.name.endsWith(".jpg") -> jpegComposer
            document.size > 0 -> ComposerFactory.DummyComposer()
            else -> simpleComposer
        }
    }

}

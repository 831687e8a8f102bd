/*
 * Checks that OcrUtils.buildTreeStructure nests flat lists of words and lines under the blocks
 * whose boxes hold them, and that a Page built from that tree reads back the same from its JSON.
 */
package io.gallero.sdk.ocr

import android.graphics.PointF
import io.gallero.sdk.ocr.utils.OcrUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OcrUtilsTest {
    /**
     * Four corners, clockwise from the top left, in fractions of the page.
     */
    private fun box(left: Float, top: Float, right: Float, bottom: Float) =
        listOf(PointF(left, top), PointF(right, top), PointF(right, bottom), PointF(left, bottom))

    @Test
    fun wordsGoToTheirLinesAndLinesToTheirBlocksAndThePageSurvivesJson() {
        val blocks = listOf(Block("A B", 90f, box(0f, 0f, 1f, 0.4f), emptyList()), Block("C", 80f, box(0f, 0.5f, 1f, 1f), emptyList()))
        val lines = listOf(Line("A B", 90f, box(0.1f, 0.1f, 0.9f, 0.3f), emptyList()), Line("C", 80f, box(0.1f, 0.6f, 0.5f, 0.8f), emptyList()))
        // Word C comes before B and ? has no polygon, so placement has to go by box rather than by
        // list order, and the word without a box ends up in no line.
        val words = listOf(
            Word("A", 91f, box(0.1f, 0.1f, 0.4f, 0.3f), emptyList()),
            Word("C", 80f, box(0.1f, 0.6f, 0.5f, 0.8f), emptyList()),
            Word("B", 89f, box(0.5f, 0.1f, 0.9f, 0.3f), emptyList()),
            Word("?", 10f, emptyList(), emptyList())
        )

        val tree = OcrUtils.buildTreeStructure(blocks, lines, words)

        assertEquals(listOf(listOf("A", "B"), listOf("C")), tree.map { block -> block.children.flatMap { line -> line.children.map { it.text } } })
        // The JSON form (the wrapper's) reads back to the same tree, words under lines under blocks.
        val page = Page(JSONObject(Page("A B\nC\n", 85.0, box(0f, 0f, 1f, 1f), tree).toJson().toString()))
        assertEquals("B", page.blocks[0].children[0].children[1].text)
        // The leaf comes back as a Word, not as another node class.
        assertEquals(Word::class.java, page.blocks[0].children[0].children[1].javaClass)
        assertEquals(0.5f, page.blocks[0].children[0].children[1].polygon[0].x, 1e-6f)
    }
}

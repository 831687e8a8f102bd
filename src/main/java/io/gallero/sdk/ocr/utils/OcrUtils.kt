package io.gallero.sdk.ocr.utils

import android.graphics.RectF
import io.gallero.sdk.ocr.Block
import io.gallero.sdk.ocr.Line
import io.gallero.sdk.ocr.OcrElement
import io.gallero.sdk.ocr.Word

/**
 * Helpers for the OCR result tree.
 */
object OcrUtils {

    /**
     * Nests flat lists of blocks, lines and words, as an engine reports them level by level, into
     * one tree: each word goes to the line its box overlaps most, each line to the block its box
     * overlaps most. Order within a parent follows the input order (the engine's reading order).
     * An element that overlaps no parent (for example one without a position) is left out.
     *
     * @return new [Block]s holding their [Line]s, which hold their [Word]s.
     */
    @JvmStatic
    fun buildTreeStructure(blocks: List<Block>, lines: List<Line>, words: List<Word>): List<Block> {
        val wordsPerLine = groupByParent(lines, words)
        val nestedLines = lines.mapIndexed { index, line ->
            Line(line.text, line.confidence, line.polygon, wordsPerLine[index])
        }
        val linesPerBlock = groupByParent(blocks, nestedLines)
        return blocks.mapIndexed { index, block ->
            Block(block.text, block.confidence, block.polygon, linesPerBlock[index])
        }
    }

    /** For each parent, the children whose box overlaps that parent's box more than any other's. */
    private fun <C : OcrElement> groupByParent(parents: List<OcrElement>, children: List<C>): List<List<C>> {
        val groups = List(parents.size) { mutableListOf<C>() }
        val parentBoxes = parents.map { boundsOf(it) }
        children.forEach { child ->
            val childBox = boundsOf(child) ?: return@forEach
            var bestIndex = -1
            var bestArea = 0f
            parentBoxes.forEachIndexed { index, parentBox ->
                val area = parentBox?.let { overlapArea(it, childBox) } ?: 0f
                if (area > bestArea) {
                    bestArea = area
                    bestIndex = index
                }
            }
            if (bestIndex >= 0) groups[bestIndex].add(child)
        }
        return groups
    }

    private fun boundsOf(element: OcrElement): RectF? {
        if (element.polygon.isEmpty()) return null
        return RectF(
            element.polygon.minOf { it.x },
            element.polygon.minOf { it.y },
            element.polygon.maxOf { it.x },
            element.polygon.maxOf { it.y }
        )
    }

    private fun overlapArea(a: RectF, b: RectF): Float {
        val width = minOf(a.right, b.right) - maxOf(a.left, b.left)
        val height = minOf(a.bottom, b.bottom) - maxOf(a.top, b.top)
        return if (width > 0f && height > 0f) width * height else 0f
    }
}

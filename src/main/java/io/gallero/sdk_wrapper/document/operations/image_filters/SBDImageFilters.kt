package io.gallero.sdk_wrapper.document.operations.image_filters

import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.imageprocessing.ParametricFilter
import io.gallero.sdk.imageprocessing.GalleroSdkImageProcessor
import io.gallero.sdk_wrapper.document.operations.image_operations.SBDImageOperations
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

/**
 * Applies parametric filters (binarization, brightness, contrast, grayscale, …), in list order, to
 * an image reference or an image file, behind the licence check, by the image engine that filters
 * the document pages.
 */
object SBDImageFilters {

    /** Answers the filtered image's serialized reference. */
    @JvmStatic
    fun applyFiltersOnImage(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) =
        SBDImageOperations.runGuarded(argsAsJson, resultDelegate, SBDApplyImageFiltersOnImageArgs::class.java) { args ->
            SBDImageOperations.answerImageRef(args.image, resultDelegate) { applyFilters(it, args.filters) }
        }

    /** Answers the URI of the written file (the same file when overwrite is set). */
    @JvmStatic
    fun applyFiltersOnImageFile(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) =
        SBDImageOperations.runGuarded(argsAsJson, resultDelegate, SBDApplyImageFiltersOnImageFileArgs::class.java) { args ->
            SBDImageOperations.answerImageFile(args.imageFileUri, args.overwrite, args.saveOptions, resultDelegate) {
                applyFilters(it, args.filters)
            }
        }

    private fun applyFilters(image: ImageRef, filters: List<ParametricFilter>): ImageRef =
        GalleroSdkImageProcessor.create().applyFilters(image, filters).getOrThrow()
}

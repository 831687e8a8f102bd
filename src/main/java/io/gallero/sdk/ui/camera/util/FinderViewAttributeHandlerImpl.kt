/*
 * Reads the finder view id from the IGalleroCameraView XML attributes once, at construction. It
 * exposes that id, falling back to R.id.finder_overlay.
 */
package io.gallero.sdk.ui.camera.util

import android.content.Context
import android.util.AttributeSet

import io.gallero.sdk.base.R

class FinderViewAttributeHandlerImpl(context: Context, attrs: AttributeSet?) : FinderViewAttributeHandler {
    // Finder view id read from the XML attributes, -1 when none was given.
    @JvmField
    var attributeFinderViewId: Int = -1

    init {
        if (attrs != null) {
            // A missing attribute already defaults to finder_overlay. The typed array is recycled
            // in finally even if reading throws.
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.IGalleroCameraView, 0, 0)
            try {
                attributeFinderViewId =
                    typedArray.getResourceId(
                        R.styleable.IGalleroCameraView_finder_view_id,
                        R.id.finder_overlay
                    )
            } finally {
                typedArray.recycle()
            }
        }
    }

    override val finderViewId: Int get() {
        // -1 remains only when no attributes were passed.
        return if(attributeFinderViewId == -1) {
            R.id.finder_overlay
        }
        else {
            attributeFinderViewId
        }
    }

}

package io.gallero.sdk.camera

import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF

import io.gallero.sdk.image.ImageRef

/**
 * Base for frame consumers. isEnabled gates both frame handling and result delivery.
 */
abstract class FrameHandler {

    open var isEnabled: Boolean = true

    /**
     * Defines the format of cropped frames which should be passed to FrameHandler.
     * Can be one of the following:
     * - [FrameCroppingMode.CropToFinder] – pass a frame, cropped to the finder rect.
     * - [FrameCroppingMode.CropWithPadding] – pass a cropped frame with added padding to allow some space around the finder rect.
     * - [FrameCroppingMode.FullFrame] – pass a full frame of the camera preview.
     * - [FrameCroppingMode.SquareToFrameCropping]
     * Default value is [FrameCroppingMode.CropToFinder].
     */
    open val frameCroppingMode: FrameCroppingMode
        get() = FrameCroppingMode.CropToFinder

    abstract fun handleFrame(previewFrame: Frame): Boolean

    fun processFrame(previewFrame: Frame): Boolean {
        // When disabled, handleFrame is never called and the frame counts as not handled (false).
        return isEnabled && handleFrame(previewFrame)
    }

    fun processResult(block: () -> Boolean): Boolean {
        // The block is not invoked at all while disabled, so any side effects in it are skipped
        // too.
        return isEnabled && block.invoke()
    }

    data class Frame(
        val frame: ImageRef,
        val width: Int,
        val height: Int,
        val frameOrientation: Int,
        val finderRect: Rect?,
        val visibleRect: RectF?,
        val finderInnerThresholdPx: Int,
        val finderOuterThresholdPx: Int,
        val cameraModule: CameraModule,
        val analyzerFrameMirrored: Boolean,
    ) {
        /**
         * Empty placeholder frame: an empty encoded buffer, zero size, no finder or visible rect,
         * back camera.
         */
        constructor(): this(
            ImageRef.fromEncodedBuffer(ByteArray(0)),
            width = 0, height = 0,
            frameOrientation = 0, finderRect = null, visibleRect = null,
            finderInnerThresholdPx = 0, finderOuterThresholdPx = 0,
            cameraModule = CameraModule.BACK,
            analyzerFrameMirrored = false,
        )

        // cameraModule and analyzerFrameMirrored are intentionally left out of equality
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Frame

            // Image identity is compared by uniqueId, so two ImageRef objects with the same id
            // count as equal.
            if (frame.uniqueId != other.frame.uniqueId) return false
            if (width != other.width) return false
            if (height != other.height) return false
            if (frameOrientation != other.frameOrientation) return false
            if (finderRect != other.finderRect) return false
            if (visibleRect != other.visibleRect) return false
            if (finderInnerThresholdPx != other.finderInnerThresholdPx) return false
            if (finderOuterThresholdPx != other.finderOuterThresholdPx) return false

            return true
        }

        override fun hashCode(): Int {
            // Hashes exactly the fields equals compares. A null uniqueId contributes 0.
            var result = frame.uniqueId?.hashCode() ?: 0
            result = 31 * result + width
            result = 31 * result + height
            result = 31 * result + frameOrientation
            result = 31 * result + (finderRect?.hashCode() ?: 0)
            result = 31 * result + (visibleRect?.hashCode() ?: 0)
            result = 31 * result + finderInnerThresholdPx
            result = 31 * result + finderOuterThresholdPx
            return result
        }
    }

    /**
     * Possible modes for cropping to finder rect.
     */
    sealed class FrameCroppingMode {
        /**
         * Pass a frame, cropped to the finder rect.
         */
        object CropToFinder : FrameCroppingMode()

        /**
         * Pass a cropped frame with added padding to allow some space around the finder rect.
         *
         * @param padding - padding in pixels.
         */
        data class CropWithPadding(val padding: Int) : FrameCroppingMode()

        /**
         * Pass a full frame of the camera preview.
         */
        object FullFrame : FrameCroppingMode()

        object SquareToFrameCropping : FrameCroppingMode()
    }

    companion object {
        @JvmStatic
        fun mapPolygonToPointsArray(
            polygon: List<PointF>,
            frameWidth: Int,
            frameHeight: Int,
            orientation: Int,
            finderRect: RectF
        ): List<PointF> {
            // Orientation 0 or 180 counts as portrait; any other value swaps which frame edge
            // divides x and y.
            val isPortrait = orientation % 180 == 0
            val frameSmallerEdge = if (isPortrait) frameWidth.toFloat() else frameHeight.toFloat()
            val frameLargerEdge = if (isPortrait) frameHeight.toFloat() else frameWidth.toFloat()
            val finderWidth = finderRect.width()
            val finderHeight = finderRect.height()
            val finderOffsetX = finderRect.left
            val finderOffsetY = finderRect.top
            // Maps finder-relative fractions to frame fractions. Point (0.5, 0.5), finder 200x100
            // at (100, 50), frame 1000x2000, orientation 0: x = (100+100)/1000 = 0.2, y =
            // (50+50)/2000 = 0.05. A zero frame edge yields Infinity or NaN.
            return polygon.map {
                PointF(
                    (it.x * finderWidth + finderOffsetX) / frameSmallerEdge,
                    (it.y * finderHeight + finderOffsetY) / frameLargerEdge
                )
            }
        }

        @JvmStatic
        fun mapPolygonToPointsArray(
            polygon: List<Point>,
            frameWidth: Int,
            frameHeight: Int,
            orientation: Int,
            finderRect: Rect
        ): List<Point> {
            val isPortrait = orientation % 180 == 0
            val frameSmallerEdge = if (isPortrait) frameWidth else frameHeight
            val frameLargerEdge = if (isPortrait) frameHeight else frameWidth
            val finderWidth = finderRect.width()
            val finderHeight = finderRect.height()
            val finderOffsetX = finderRect.left
            val finderOffsetY = finderRect.top
            // Integer division truncates. Point (1, 1) with the same finder and frame gives
            // (300/1000, 150/2000) = (0, 0). A zero frame edge throws ArithmeticException.
            return polygon.map {
                Point(
                    (it.x * finderWidth + finderOffsetX) / frameSmallerEdge,
                    (it.y * finderHeight + finderOffsetY) / frameLargerEdge
                )
            }
        }
    }
}

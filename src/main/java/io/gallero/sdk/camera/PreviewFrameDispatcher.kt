/*
 * Receives camera preview frames as NV21 byte buffers and passes each accepted frame through the
 * registered FrameHandlers on a single worker thread. onPreviewFrame turns a frame away while
 * another is still counted in flight. Otherwise it queues three stages in order on the executor: a
 * counter increment, frame preparation, and a release task. Frame preparation computes
 * orientation, finder and visible rectangles, mirrors front-camera frames, and queues one task per
 * handler. Because the queue is FIFO with one thread, all handler tasks run before the release
 * task, which lowers the counter and hands the buffer back to the camera.
 */
package io.gallero.sdk.camera

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.Camera
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui.camera.util.CameraImageUtils
import io.gallero.sdk.ui.camera.util.PreviewImageUtil
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * [PreviewFrameDispatcher] interacts with [CameraView] camera preview callbacks
 * and dispatches [FrameHandler] implementations.
 *
 * Dispatching runs on its own thread, and it utilizes a single thread executor to ensure frames are
 * processed sequentially.
 *
 */
internal class PreviewFrameDispatcher(
        internal val cameraView: CameraView
) : PreviewBuffer, Camera.PreviewCallback {

    /**
     * Set by setPreviewSize on the caller's thread and read by runFrameHandlers on the executor
     * thread when a frame is prepared.
     */
    private var previewWidth: Int = 0
    private var previewHeight: Int = 0

    /**
     * Raised by beginFrameProcessing and lowered by releaseFrameBuffer; onPreviewFrame rejects
     * frames while it is 1 or more.
     */
    private val framesInFlight = AtomicInteger(0)

    /**
     * Keeps handlers in insertion order and ignores duplicate adds; every access synchronizes on
     * the set itself.
     */
    private val frameHandlers = LinkedHashSet<FrameHandler>()

    // Note:
    // Single thread executor. Only one frame at a time is being processed.
    internal val frameExecutor =
        ThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            LinkedBlockingQueue(), { runable ->
                Thread(runable).also {
                    it.name = "FRAME_DISPATCHER"
                }
            },
            ThreadPoolExecutor.DiscardPolicy()
        )

    /**
     * A handler added here is included from the next handler snapshot taken in runFrameHandlers
     * onward.
     */
    override fun addFrameHandler(frameHandler: FrameHandler) {
        cameraView.logger.logMethod()
        synchronized(frameHandlers) {
            frameHandlers.add(frameHandler)
        }
    }

    /**
     * Handler tasks already queued for a frame still reference the removed handler and will run.
     */
    override fun removeFrameHandler(frameHandler: FrameHandler) {
        cameraView.logger.logMethod()
        synchronized(frameHandlers) {
            frameHandlers.remove(frameHandler)
        }
    }

    /**
     * Matches the exact runtime class only, so subclasses of clazz are not found; returns the
     * earliest-added match or null.
     */
    override fun getAttachedFrameHandler(clazz: Class<*>): FrameHandler? {
        cameraView.logger.logMethod()
        return synchronized(frameHandlers) { frameHandlers.firstOrNull { it::class.java == clazz } }
    }

    /**
     * Sets new preview size.
     */
    @Synchronized
    fun setPreviewSize(width: Int, height: Int) {
        // The callback is cleared while the dimensions change and then re-registered, followed by
        // new buffers sized for the new dimensions.
        cameraView.setPreviewCallbackSync(null)

        previewWidth = width
        previewHeight = height

        cameraView.setPreviewCallbackSync(this)

        // NV21 uses 12 bits per pixel, so 1280x720 gives 1280*720*12/8 = 1,382,400 bytes;
        // multiplying before dividing by 8 avoids truncation.
        val bufferSize = (previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21)) / 8
        // two NV21 preview callback buffers
        cameraView.addPreviewCallbackBufferSync(ByteArray(bufferSize))
        // With two buffers, one can be held by the executor while the camera fills the other.
        cameraView.addPreviewCallbackBufferSync(ByteArray(bufferSize))
    }

    @Synchronized
    override fun onPreviewFrame(bytes: ByteArray?, camera: Camera) {
        // A null frame carries no buffer, so there is nothing to return.
        bytes ?: return
        // Only one frame may be in flight; the rejected buffer is handed straight back so the
        // camera still has a buffer to fill.
        if (framesInFlight.get() >= 1) {
            cameraView.addPreviewCallbackBuffer(bytes)
            cameraView.logger.e("Camera", "Frame rejected - too many frames in processing")
            return
        }
        synchronized(frameHandlers) {
            dispatchFrame(bytes)
        }
    }

    /**
     * The increment is queued ahead of the processing task, so the counter is raised before any
     * handler sees the frame; failures from execute are only logged.
     */
    private fun dispatchFrame(bytes: ByteArray) {
        if (!frameExecutor.isShutdown) {
            try {
                frameExecutor.execute { beginFrameProcessing(cameraView, this) }
                frameExecutor.execute { runFrameHandlers(this, cameraView, bytes) }
            } catch (e: Exception) {
                cameraView.logger.logException(e)
            }
        }
    }

    /**
     * Runs on the executor thread from runFrameHandlers, so each handler task goes to the back of
     * the queue and runs after runFrameHandlers returns.
     */
    private fun dispatchToHandler(
        handled: AtomicBoolean,
        handler: FrameHandler,
        byteArray: ByteArray,
        width: Int,
        height: Int,
        orientation: Int,
        finderRect: Rect?,
        visibleRectF: RectF
    ) {
        if (!frameExecutor.isShutdown) {
            try {
                frameExecutor.execute {
                    invokeHandler(
                        handled = handled,
                        handler = handler,
                        byteArray = byteArray,
                        width = width,
                        height = height,
                        orientation = orientation,
                        finderRect = finderRect,
                        visibleRectF = visibleRectF,
                        cameraView = cameraView
                    )
                }
            } catch (e: Exception) {
                cameraView.logger.logException(e)
            }
        }

    }

    /**
     * Queued after every handler task of the frame, so the buffer is released only once all of
     * them have run.
     */
    private fun finishFrame(bytes: ByteArray, handled: AtomicBoolean) {
        if (!frameExecutor.isShutdown) {
            try {
                frameExecutor.execute { releaseFrameBuffer(cameraView, handled, this, bytes) }
            } catch (e: Exception) {
                cameraView.logger.logException(e)
            }
        }
    }

    private companion object {

        private fun beginFrameProcessing(
                cameraView: CameraView,
                previewFrameDispatcher: PreviewFrameDispatcher
        ) {
            cameraView.logger.logMethod()

            previewFrameDispatcher.framesInFlight.incrementAndGet()
        }

        private fun runFrameHandlers(
                frameDispatcher: PreviewFrameDispatcher,
                cameraView: CameraView,
                bytes: ByteArray
        ) {
            // Starts as the camera buffer; for the front camera it is replaced by a mirrored copy,
            // while the original bytes are what gets returned to the camera.
            var modifiedBytes = bytes

            // Shared by all handler tasks of this frame; once one handler returns true, the
            // remaining ones skip the frame.
            val handled = AtomicBoolean(false)

            val width = frameDispatcher.previewWidth
            val height = frameDispatcher.previewHeight
            val info = Camera.CameraInfo()
            // cameraId must be non-null here, since !! throws otherwise.
            Camera.getCameraInfo(frameDispatcher.cameraView.cameraHost.cameraId!!, info)
            // A front camera at 90 or 270 degrees is rotated a further 180, so 90 becomes 270 and
            // 270 becomes 90; 0, 180 and back-camera orientations pass through unchanged.
            val previewOrientation: Int = if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && frameDispatcher.cameraView.displayOrientation % 180 != 0) {
                (cameraView.displayOrientation + 180) % 360
            } else {
                cameraView.displayOrientation
            }
            // Defaults to the whole frame in 0..1 coordinates; both values stay at these defaults
            // when cameraParameters is null.
            var visibleRectF = RectF(0f, 0f, 1f, 1f)
            var finderRect: Rect? = null

            cameraView.cameraParameters?.run {
                val size = previewSize
                var portraitWidth = size.width
                var portraitHeight = size.height

                // For 0 or 180 the width becomes the larger side and the height the smaller;
                // otherwise the reverse. A 1280x720 preview at 90 gives 720x1280, and at 0 gives
                // 1280x720.
                if (previewOrientation == 0 || previewOrientation == 180) {
                    portraitWidth = size.height
                    if (portraitWidth < size.width) {
                        portraitWidth = size.width
                    }

                    portraitHeight = size.width
                    if (portraitHeight > size.height) {
                        portraitHeight = size.height
                    }
                } else {
                    portraitWidth = size.width
                    if (portraitWidth > size.height) {
                        portraitWidth = size.height
                    }

                    portraitHeight = size.height
                    if (portraitHeight < size.width) {
                        portraitHeight = size.width
                    }
                }


                // The cast throws if cameraHost is not a CameraHost.
                val cameraHost = cameraView.cameraHost as CameraHost
                val previewMode = cameraHost.previewMode
                val activeFinderRect = cameraView.calculateFinderRectF(
                    portraitWidth,
                    portraitHeight,
                    previewMode
                )

                val visibleRectFLocal = cameraView.calculateVisibleRectF(
                    portraitWidth,
                    portraitHeight,
                    previewMode
                )

                visibleRectF = visibleRectFLocal

                if (activeFinderRect != null) {
                    // The finder fractions are scaled to pixels of the oriented frame, e.g. left
                    // 0.1 of width 720 becomes 72.
                    finderRect = Rect(
                        (activeFinderRect.left * portraitWidth).toInt(),
                        (activeFinderRect.top * portraitHeight).toInt(),
                        (activeFinderRect.right * portraitWidth).toInt(),
                        (activeFinderRect.bottom * portraitHeight).toInt()
                    )

                    // A finder that leaves the frame or has no area aborts the frame; finishFrame
                    // still runs so the counter drops and the buffer returns. No handler sees the
                    // frame and the host's finder is left unchanged.
                    if (finderRect!!.left < 0 ||
                        finderRect!!.left > portraitWidth ||
                        finderRect!!.top < 0 ||
                        finderRect!!.top > portraitHeight ||
                        finderRect!!.right < 0 ||
                        finderRect!!.right > portraitWidth ||
                        finderRect!!.bottom < 0 ||
                        finderRect!!.bottom > portraitHeight ||
                        finderRect!!.width() <= 0 ||
                        finderRect!!.height() <= 0
                    ) {
                        cameraView.logger.e("Camera", "Finder overlay layout does not fit to the Camera preview frame.")
                        frameDispatcher.finishFrame(bytes, handled)
                        return
                    }
                    // The corners are reported in fractional coordinates, clockwise from top-left.
                    cameraHost.setCurrentFinderRectF(listOf(
                        PointF(activeFinderRect.left, activeFinderRect.top),
                        PointF(activeFinderRect.right, activeFinderRect.top),
                        PointF(activeFinderRect.right, activeFinderRect.bottom),
                        PointF(activeFinderRect.left, activeFinderRect.bottom)
                    ))
                } else {
                    // An empty list tells the host that no finder is active.
                    cameraHost.setCurrentFinderRectF(emptyList())
                }
            }

            // The frame is decoded to a bitmap and flipped: horizontally for display orientation 0
            // or 180, vertically otherwise. It is then re-encoded into a new NV21 array, and both
            // bitmaps are recycled after encoding.
            if ((cameraView.cameraHost as CameraHost).cameraModule == CameraModule.FRONT) {
                val bmp = PreviewImageUtil.convertNV21ToBitmap(bytes, frameDispatcher.previewWidth, frameDispatcher.previewHeight, 0)
                val matrix = Matrix()
                if (frameDispatcher.cameraView.displayOrientation == 0 || frameDispatcher.cameraView.displayOrientation == 180) {
                    matrix.preScale(-1f, 1f)
                } else {
                    matrix.preScale(1f, -1f)
                }

                val mirrored = Bitmap.createBitmap(bmp, 0, 0, frameDispatcher.previewWidth, frameDispatcher.previewHeight, matrix, true)
                modifiedBytes = CameraImageUtils.bitmapToNv21(mirrored, frameDispatcher.previewWidth, frameDispatcher.previewHeight)
                bmp.recycle()
                mirrored.recycle()
            }

            // The handlers are copied under the lock, so adds or removes during dispatch do not
            // disturb the iteration.
            synchronized(frameDispatcher.frameHandlers) { frameDispatcher.frameHandlers.toList() }.forEach {
                frameDispatcher.dispatchToHandler(
                    handled = handled,
                    handler = it,
                    byteArray = modifiedBytes,
                    width = width,
                    height = height,
                    orientation = previewOrientation,
                    finderRect = finderRect,
                    visibleRectF = visibleRectF
                )
            }

            // The original camera buffer is released, not the mirrored copy.
            frameDispatcher.finishFrame(bytes, handled)
        }

        private fun invokeHandler(
            handled: AtomicBoolean,
            handler: FrameHandler,
            byteArray: ByteArray,
            width: Int,
            height: Int,
            orientation: Int,
            finderRect: Rect?,
            visibleRectF: RectF,
            cameraView: CameraView
        ) {
            // An earlier handler already claimed the frame.
            if (handled.get()) return

            // Each handler gets its own ImageRef built from the same NV21 bytes.
            val image = ImageRef.CREATOR.fromNv21(byteArray, width, height)

            val convertedOrientation = orientation

            // The handler's result becomes the shared flag; analyzerFrameMirrored is true exactly
            // when the mirroring step above ran.
            handled.set(
                handler.processFrame(
                    FrameHandler.Frame(
                        frame = image,
                        width = width,
                        height = height,
                        frameOrientation = convertedOrientation,
                        finderRect = finderRect,
                        visibleRect = visibleRectF,
                        finderInnerThresholdPx = cameraView.finderInnerThreshold,
                        finderOuterThresholdPx = cameraView.finderOuterThreshold,
                        cameraModule = (cameraView.cameraHost as CameraHost).cameraModule,
                        analyzerFrameMirrored = (cameraView.cameraHost as CameraHost).cameraModule == CameraModule.FRONT
                    )
                )
            )
        }

        private fun releaseFrameBuffer(
                cameraView: CameraView,
                handled: AtomicBoolean,
                previewFrameDispatcher: PreviewFrameDispatcher,
                bytes: ByteArray
        ) {
            cameraView.logger.logMethod()
            // The counter is lowered and the buffer returned whether or not a handler returned
            // true, so onPreviewFrame accepts the following frames.
            previewFrameDispatcher.framesInFlight.decrementAndGet()

            // The buffer goes back to the camera so it can be filled with a later frame.
            cameraView.addPreviewCallbackBuffer(bytes)
        }
    }

}

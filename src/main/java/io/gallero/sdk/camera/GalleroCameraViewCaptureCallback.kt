/*
 * Posts the view's snap flash animation whenever an image is captured.
 */
package io.gallero.sdk.camera

internal class GalleroCameraViewCaptureCallback(val view: GalleroCameraView) : CaptureCallback {

    override fun onImageCaptured() {
       view.post {
           view.snapAnimationView.playSelf()
       }
   }
}

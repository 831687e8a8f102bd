// Stand-in for the picture request of the bundled legacy camera library (CWAC-Camera, not served by any registry).
package com.commonsware.cwac.camera;

/**
 * A request to take one picture with a {@link CameraView}, addressed to the host that receives it.
 */
public class PictureTransaction {
    final CameraHost host;

    public PictureTransaction(CameraHost host) {
        this.host = host;
    }
}

// Stand-in for the internal picture transaction of the bundled legacy camera library (CWAC-Camera, not served by any registry).
package com.commonsware.cwac.camera;

/**
 * One picture being taken, as the library hands it to its host; carries nothing the SDK reads.
 */
public final class qnnd {
    final PictureTransaction transaction;

    qnnd(PictureTransaction transaction) {
        this.transaction = transaction;
    }
}

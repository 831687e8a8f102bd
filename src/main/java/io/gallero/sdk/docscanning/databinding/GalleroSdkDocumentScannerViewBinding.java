/*
 * Inflates or wraps the legacy scanner layout and looks up its three child views once, so callers
 * reach them through typed fields. inflate() always inflates unattached, optionally adds the root
 * to the parent itself, and then delegates to bind(), which does the lookups and the checks.
 */
package io.gallero.sdk.docscanning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.gallero.sdk.ui.camera.GalleroCameraContainerView;
import io.gallero.sdk.docscanning.R;
import io.gallero.sdk.document.ui.DocumentFinderOverlayView;
import io.gallero.sdk.ui.PolygonView;

/**
 * View binding of layout/gallero_sdk_document_scanner_view.xml, the legacy document scanner view's
 * content: the camera preview, the detected page's polygon and the finder over them. Written in the
 * form the Android view binding generator gives.
 */
public final class GalleroSdkDocumentScannerViewBinding {
    private final FrameLayout rootView;

    public final GalleroCameraContainerView galleroCameraView;

    public final PolygonView polygonView;

    public final DocumentFinderOverlayView finderOverlay;

    private GalleroSdkDocumentScannerViewBinding(FrameLayout rootView, GalleroCameraContainerView galleroCameraView,
            PolygonView polygonView, DocumentFinderOverlayView finderOverlay) {
        this.rootView = rootView;
        this.galleroCameraView = galleroCameraView;
        this.polygonView = polygonView;
        this.finderOverlay = finderOverlay;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static GalleroSdkDocumentScannerViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false makes inflate return the layout's own root rather than the parent, which
        // bind() needs as its root; the parent only supplies layout params here.
        View root = inflater.inflate(R.layout.gallero_sdk_document_scanner_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * @throws NullPointerException when the view lacks one of the layout's ids.
     */
    public static GalleroSdkDocumentScannerViewBinding bind(View rootView) {
        GalleroCameraContainerView galleroCameraView = rootView.findViewById(R.id.galleroCameraView);
        PolygonView polygonView = rootView.findViewById(R.id.polygonView);
        DocumentFinderOverlayView finderOverlay = rootView.findViewById(R.id.finderOverlay);
        // All three lookups run before one combined check, so the exception message does not say
        // which id is missing.
        if (galleroCameraView == null || polygonView == null || finderOverlay == null) {
            throw new NullPointerException("Missing required view in gallero_sdk_document_scanner_view");
        }
        // The cast expects the layout's root element to be a FrameLayout; any other root type
        // throws ClassCastException.
        return new GalleroSdkDocumentScannerViewBinding((FrameLayout) rootView, galleroCameraView, polygonView, finderOverlay);
    }
}

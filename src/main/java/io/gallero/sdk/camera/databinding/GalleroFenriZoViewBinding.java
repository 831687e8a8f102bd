package io.gallero.sdk.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.gallero.sdk.R;

/**
 * View binding of layout/gallero_fenri_zo_view.xml, the mock camera's content: the image it
 * plays ({@code imageView}, shown only in debug mode) and the hint that reports a missing image
 * ({@code errorHint}). Written in the form the Android view binding generator gives.
 */
public final class GalleroFenriZoViewBinding {
    private final FrameLayout rootView;

    public final ImageView imageView;

    public final TextView errorHint;

    private GalleroFenriZoViewBinding(FrameLayout rootView, ImageView imageView, TextView errorHint) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.errorHint = errorHint;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static GalleroFenriZoViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static GalleroFenriZoViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.gallero_fenri_zo_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * @throws NullPointerException when the view lacks one of the layout's ids.
     */
    public static GalleroFenriZoViewBinding bind(View rootView) {
        ImageView imageView = rootView.findViewById(R.id.imageView);
        TextView errorHint = rootView.findViewById(R.id.errorHint);
        if (imageView == null || errorHint == null) {
            throw new NullPointerException("Missing required view in gallero_fenri_zo_view: "
                    + (imageView == null ? "imageView" : "errorHint"));
        }
        return new GalleroFenriZoViewBinding((FrameLayout) rootView, imageView, errorHint);
    }
}

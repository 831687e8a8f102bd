package io.gallero.sdk.ui_v2.common.utils;

import coil.fetch.Fetcher;

import javax.inject.Inject;

/**
 * Receives the image fetcher factory (how the screens load page images through the SDK's file
 * input/output) from a screen's Dagger component.
 */
public final class GalleroImageFetcherFactoryInjector {
    @Inject
    public Fetcher.Factory<GalleroImageUri> imageFetcherFactory;

    public Fetcher.Factory<GalleroImageUri> getImageFetcherFactory() {
        return imageFetcherFactory;
    }
}

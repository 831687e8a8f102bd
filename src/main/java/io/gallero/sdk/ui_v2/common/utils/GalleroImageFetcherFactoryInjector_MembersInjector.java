/*
 * Copies the image fetcher factory from a Dagger Provider into the public field of a
 * GalleroImageFetcherFactoryInjector. injectMembers takes one value from the provider and passes
 * it to the static injectImageFetcherFactory, which does the assignment.
 */
package io.gallero.sdk.ui_v2.common.utils;

import coil.fetch.Fetcher;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Injects {@link GalleroImageFetcherFactoryInjector}'s factory; written by hand in the form Dagger
 * generates.
 */
public final class GalleroImageFetcherFactoryInjector_MembersInjector implements MembersInjector<GalleroImageFetcherFactoryInjector> {
    private final Provider<Fetcher.Factory<GalleroImageUri>> imageFetcherFactoryProvider;

    public GalleroImageFetcherFactoryInjector_MembersInjector(Provider<Fetcher.Factory<GalleroImageUri>> imageFetcherFactoryProvider) {
        this.imageFetcherFactoryProvider = imageFetcherFactoryProvider;
    }

    public static MembersInjector<GalleroImageFetcherFactoryInjector> create(
            Provider<Fetcher.Factory<GalleroImageUri>> imageFetcherFactoryProvider) {
        return new GalleroImageFetcherFactoryInjector_MembersInjector(imageFetcherFactoryProvider);
    }

    @Override
    public void injectMembers(GalleroImageFetcherFactoryInjector instance) {
        // get() is called on every injection, so whether two injected instances share one factory
        // depends on how the provider's binding is scoped.
        injectImageFetcherFactory(instance, imageFetcherFactoryProvider.get());
    }

    public static void injectImageFetcherFactory(GalleroImageFetcherFactoryInjector instance,
            Fetcher.Factory<GalleroImageUri> imageFetcherFactory) {
        // This writes the field directly, so the field must not be private or final.
        instance.imageFetcherFactory = imageFetcherFactory;
    }
}

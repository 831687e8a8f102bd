/*
 * Supplies a BlobStoreStrategy by resolving the Application from its provider and passing it to
 * GalleroSdkModule.provideBlobStoreStrategy. create only records the module and provider, and each
 * get calls the module method again with a freshly resolved Application.
 */
package io.gallero.sdk.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.persistence.BlobStoreStrategy;

public final class GalleroSdkModule_ProvideBlobStoreStrategyFactory
    implements Factory<BlobStoreStrategy> {
  public final GalleroSdkModule module;

  public final Provider<Application> applicationProvider;

  public GalleroSdkModule_ProvideBlobStoreStrategyFactory(
      GalleroSdkModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public BlobStoreStrategy get() {
    // The Application is fetched on every call, not at construction, so the provider is asked only
    // when a strategy is actually requested.
    return provideBlobStoreStrategy(module, applicationProvider.get());
  }

  public static GalleroSdkModule_ProvideBlobStoreStrategyFactory create(
      GalleroSdkModule module, Provider<Application> applicationProvider) {
    return new GalleroSdkModule_ProvideBlobStoreStrategyFactory(module, applicationProvider);
  }

  public static BlobStoreStrategy provideBlobStoreStrategy(
      GalleroSdkModule instance, Application application) {
    // A null strategy from the module becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(
        instance.provideBlobStoreStrategy(application));
  }
}

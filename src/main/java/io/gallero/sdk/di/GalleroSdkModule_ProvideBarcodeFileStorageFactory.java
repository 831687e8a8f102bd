/*
 * Adapts the module's provideBarcodeFileStorage method to Dagger's Factory interface: get() pulls
 * the Application from its provider and passes it, with the module, to the static provide method,
 * which null-checks the result.
 */
package io.gallero.sdk.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.persistence.BarcodeFileStorage;

/**
 * Provides BarcodeFileStorage from the Application. Unscoped: each get() builds a new storage
 * over the same directory.
 */
public final class GalleroSdkModule_ProvideBarcodeFileStorageFactory
    implements Factory<BarcodeFileStorage> {
  public final GalleroSdkModule module;

  public final Provider<Application> applicationProvider;

  public GalleroSdkModule_ProvideBarcodeFileStorageFactory(
      GalleroSdkModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public BarcodeFileStorage get() {
    // The Application is read from its provider on every call rather than stored, so the factory
    // holds only the module and a provider.
    return provideBarcodeFileStorage(module, applicationProvider.get());
  }

  public static GalleroSdkModule_ProvideBarcodeFileStorageFactory create(
      GalleroSdkModule module, Provider<Application> applicationProvider) {
    return new GalleroSdkModule_ProvideBarcodeFileStorageFactory(module, applicationProvider);
  }

  public static BarcodeFileStorage provideBarcodeFileStorage(
      GalleroSdkModule instance, Application application) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so
    // callers never receive a null storage.
    return Preconditions.checkNotNullFromProvides(instance.provideBarcodeFileStorage(application));
  }
}

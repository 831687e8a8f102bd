/*
 * Wraps the module method that builds a SapManager from the Application as a Dagger Factory; get()
 * resolves the Application provider and calls the module each time, with a null result turned into
 * NullPointerException.
 */
package io.gallero.sdk.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sap.SapManager;

public final class GalleroSdkModule_ProvideSapManagerFactory implements Factory<SapManager> {
  public final GalleroSdkModule module;

  public final Provider<Application> applicationProvider;

  public GalleroSdkModule_ProvideSapManagerFactory(GalleroSdkModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  public static GalleroSdkModule_ProvideSapManagerFactory create(GalleroSdkModule module,
      Provider<Application> applicationProvider) {
    return new GalleroSdkModule_ProvideSapManagerFactory(module, applicationProvider);
  }

  /**
   * Usable when an Application is already in hand; a null module instance fails with
   * NullPointerException before the module method runs.
   */
  public static SapManager provideSapManager(GalleroSdkModule instance, Application application) {
    return Preconditions.checkNotNullFromProvides(instance.provideSapManager(application));
  }

  @Override
  public SapManager get() {
    return provideSapManager(module, applicationProvider.get());
  }
}

/*
 * Wraps the module's no-argument analytics manager method as a Dagger Factory, so an
 * IGalleroAnalyticsManager can be obtained through get() or through the static helper.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.analytics.IGalleroAnalyticsManager;

/**
 * Supplies IGalleroAnalyticsManager from the module with no inputs. Nothing is cached here, and a
 * null return throws NullPointerException.
 */
public final class GalleroSdkModule_ProvideGalleroAnalyticsManagerFactory implements Factory<IGalleroAnalyticsManager> {
  public final GalleroSdkModule module;

  public GalleroSdkModule_ProvideGalleroAnalyticsManagerFactory(GalleroSdkModule module) {
    this.module = module;
  }

  public static GalleroSdkModule_ProvideGalleroAnalyticsManagerFactory create(
      GalleroSdkModule module) {
    return new GalleroSdkModule_ProvideGalleroAnalyticsManagerFactory(module);
  }

  /**
   * Static, so the module method can be called without building a factory; a null module instance
   * fails here with NullPointerException before the provides check runs.
   */
  public static IGalleroAnalyticsManager provideGalleroAnalyticsManager(GalleroSdkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideGalleroAnalyticsManager());
  }

  @Override
  public IGalleroAnalyticsManager get() {
    return provideGalleroAnalyticsManager(module);
  }
}

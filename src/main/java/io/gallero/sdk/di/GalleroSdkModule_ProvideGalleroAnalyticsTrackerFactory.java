/*
 * Turns the module's no-argument analytics tracker method into a Dagger Factory that can be called
 * through get() or the static helper.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.analytics.IGalleroAnalyticsTracker;

/**
 * Supplies IGalleroAnalyticsTracker from the module with no inputs. Nothing is cached here, and a
 * null return throws NullPointerException.
 */
public final class GalleroSdkModule_ProvideGalleroAnalyticsTrackerFactory implements Factory<IGalleroAnalyticsTracker> {
  public final GalleroSdkModule module;

  public GalleroSdkModule_ProvideGalleroAnalyticsTrackerFactory(GalleroSdkModule module) {
    this.module = module;
  }

  public static GalleroSdkModule_ProvideGalleroAnalyticsTrackerFactory create(
      GalleroSdkModule module) {
    return new GalleroSdkModule_ProvideGalleroAnalyticsTrackerFactory(module);
  }

  /**
   * Callable without a factory instance; each call asks the module again, so whether trackers are
   * shared depends on the module method or on scoping around this factory.
   */
  public static IGalleroAnalyticsTracker provideGalleroAnalyticsTracker(GalleroSdkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideGalleroAnalyticsTracker());
  }

  @Override
  public IGalleroAnalyticsTracker get() {
    return provideGalleroAnalyticsTracker(module);
  }
}

/*
 * Dagger factory for the Application binding: get() delegates to the static providesApplication,
 * so the factory and any direct caller share one null check.
 */
package io.gallero.sdk.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the Application the AndroidModule was built with. Each get() asks the module again.
 */
public final class AndroidModule_ProvidesApplicationFactory implements Factory<Application> {
  public final AndroidModule module;

  public AndroidModule_ProvidesApplicationFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return providesApplication(module);
  }

  public static AndroidModule_ProvidesApplicationFactory create(AndroidModule module) {
    return new AndroidModule_ProvidesApplicationFactory(module);
  }

  /**
   * checkNotNullFromProvides throws a NullPointerException if the module returns null, so a null
   * Application fails here rather than later in whatever is injected with it.
   */
  public static Application providesApplication(AndroidModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesApplication());
  }
}

/*
 * Dagger factory for the Context binding, built like the other AndroidModule factories: create()
 * just wraps the module, and get() calls the static providesContext on it.
 */
package io.gallero.sdk.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the module's Application as a Context. Each get() asks the module again.
 */
public final class AndroidModule_ProvidesContextFactory implements Factory<Context> {
  public final AndroidModule module;

  public AndroidModule_ProvidesContextFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return providesContext(module);
  }

  public static AndroidModule_ProvidesContextFactory create(AndroidModule module) {
    return new AndroidModule_ProvidesContextFactory(module);
  }

  /**
   * A null from the module's providesContext becomes a NullPointerException here instead of being
   * injected.
   */
  public static Context providesContext(AndroidModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesContext());
  }
}

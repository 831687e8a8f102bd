/*
 * Exposes DispatchersModule's IDispatchersProvider to the Dagger component through a Factory; the
 * view-model providers in the screen modules take that type as a parameter.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;

/**
 * Asks DispatchersModule for the dispatchers on every get(); written by hand in the form Dagger
 * generates.
 */
public final class DispatchersModule_ProvideBarcodeCameraViewModelFactory implements Factory<IDispatchersProvider> {
  private final DispatchersModule module;

  public DispatchersModule_ProvideBarcodeCameraViewModelFactory(DispatchersModule module) {
    this.module = module;
  }

  @Override
  public IDispatchersProvider get() {
    return provideBarcodeCameraViewModel(module);
  }

  public static DispatchersModule_ProvideBarcodeCameraViewModelFactory create(DispatchersModule module) {
    return new DispatchersModule_ProvideBarcodeCameraViewModelFactory(module);
  }

  public static IDispatchersProvider provideBarcodeCameraViewModel(DispatchersModule instance) {
    // DispatchersModule creates a new DefaultDispatchersProvider on each call, so each call here
    // returns a separate instance; a null result would make checkNotNullFromProvides throw.
    return Preconditions.checkNotNullFromProvides(instance.provideBarcodeCameraViewModel());
  }
}

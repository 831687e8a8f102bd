/*
 * Turns a map from ViewModel classes to their providers into a ViewModelProvider.Factory by
 * passing the map to ViewModelFactoryModule. The map itself comes from a provider and is resolved
 * only when get() runs, once per call.
 */
package io.gallero.sdk.ui_v2.di.modules;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;

public final class ViewModelFactoryModule_BindViewModelFactoryFactory implements Factory<ViewModelProvider.Factory> {
  private final ViewModelFactoryModule module;

  /**
   * Keys are ViewModel classes and values are javax.inject providers, so the map holds providers
   * rather than built ViewModel instances.
   */
  private final Provider<Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>> providersProvider;

  public ViewModelFactoryModule_BindViewModelFactoryFactory(ViewModelFactoryModule module,
      Provider<Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>> providersProvider) {
    this.module = module;
    this.providersProvider = providersProvider;
  }

  @Override
  public ViewModelProvider.Factory get() {
    return bindViewModelFactory(module, providersProvider.get());
  }

  public static ViewModelFactoryModule_BindViewModelFactoryFactory create(
      ViewModelFactoryModule module,
      Provider<Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>> providersProvider) {
    return new ViewModelFactoryModule_BindViewModelFactoryFactory(module, providersProvider);
  }

  /**
   * The module's result goes through checkNotNullFromProvides, so a null factory becomes a
   * NullPointerException here instead of being returned.
   */
  public static ViewModelProvider.Factory bindViewModelFactory(ViewModelFactoryModule instance,
      Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> providers) {
    return Preconditions.checkNotNullFromProvides(instance.bindViewModelFactory(providers));
  }
}

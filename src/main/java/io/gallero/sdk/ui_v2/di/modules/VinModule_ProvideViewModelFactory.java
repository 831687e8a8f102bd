/*
 * Builds the VIN scanner screen's ViewModel by resolving its screen configuration, scanner
 * factory, dispatcher source and Context and passing them to VinModule.provideViewModel. The
 * constructor and create() store the providers untouched, and get() reads them on every call and
 * delegates to the static provideViewModel. That static method checks the module's result for null
 * before returning it.
 */
package io.gallero.sdk.ui_v2.di.modules;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration;
import io.gallero.sdk.vin.IVinScannerFactory;

public final class VinModule_ProvideViewModelFactory implements Factory<ViewModel> {
  private final VinModule module;

  private final Provider<VinScannerScreenConfiguration> configurationProvider;

  private final Provider<IVinScannerFactory> scannerFactoryProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  private final Provider<Context> contextProvider;

  public VinModule_ProvideViewModelFactory(VinModule module,
      Provider<VinScannerScreenConfiguration> configurationProvider,
      Provider<IVinScannerFactory> scannerFactoryProvider,
      Provider<IDispatchersProvider> dispatchersProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.configurationProvider = configurationProvider;
    this.scannerFactoryProvider = scannerFactoryProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * No caching: each call resolves all four providers again, left to right, and calls the module
   * again.
   */
  @Override
  public ViewModel get() {
    return provideViewModel(module, configurationProvider.get(), scannerFactoryProvider.get(), dispatchersProvider.get(), contextProvider.get());
  }

  public static VinModule_ProvideViewModelFactory create(VinModule module,
      Provider<VinScannerScreenConfiguration> configurationProvider,
      Provider<IVinScannerFactory> scannerFactoryProvider,
      Provider<IDispatchersProvider> dispatchersProvider, Provider<Context> contextProvider) {
    return new VinModule_ProvideViewModelFactory(module, configurationProvider, scannerFactoryProvider, dispatchersProvider, contextProvider);
  }

  /**
   * Can also be used without providers when the values are already at hand. A null result from the
   * module throws a NullPointerException through checkNotNullFromProvides.
   */
  public static ViewModel provideViewModel(VinModule instance,
      VinScannerScreenConfiguration configuration, IVinScannerFactory scannerFactory,
      IDispatchersProvider dispatchersProvider, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideViewModel(configuration, scannerFactory, dispatchersProvider, context));
  }
}

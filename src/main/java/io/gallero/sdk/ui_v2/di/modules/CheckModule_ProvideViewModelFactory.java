/*
 * Exposes CheckModule.provideViewModel as a dagger Factory. It stores the module and five
 * providers, and on each get() it resolves the check screen configuration, native configuration,
 * check scanner factory, dispatchers and context in that order. It then passes them to the static
 * method, which calls the module and rejects a null ViewModel with a NullPointerException.
 */
package io.gallero.sdk.ui_v2.di.modules;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.check.ICheckScannerFactory;
import io.gallero.sdk.ui_v2.check.configuration.CheckNativeConfiguration;
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CheckModule_ProvideViewModelFactory implements Factory<ViewModel> {
  // Held as a direct reference, so the same CheckModule instance builds every ViewModel.
  private final CheckModule module;

  private final Provider<CheckScannerScreenConfiguration> configurationProvider;

  private final Provider<CheckNativeConfiguration> nativeConfigurationProvider;

  private final Provider<ICheckScannerFactory> checkScannerFactoryProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  private final Provider<Context> contextProvider;

  public CheckModule_ProvideViewModelFactory(CheckModule module,
      Provider<CheckScannerScreenConfiguration> configurationProvider,
      Provider<CheckNativeConfiguration> nativeConfigurationProvider,
      Provider<ICheckScannerFactory> checkScannerFactoryProvider,
      Provider<IDispatchersProvider> dispatchersProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.configurationProvider = configurationProvider;
    this.nativeConfigurationProvider = nativeConfigurationProvider;
    this.checkScannerFactoryProvider = checkScannerFactoryProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ViewModel get() {
    // Every call resolves all five providers again, so non-memoized dependencies are new for each
    // ViewModel. An exception from any provider stops the call before the module is used.
    return provideViewModel(module, configurationProvider.get(), nativeConfigurationProvider.get(), checkScannerFactoryProvider.get(), dispatchersProvider.get(), contextProvider.get());
  }

  // Forwards to the constructor; no provider is read until get().
  public static CheckModule_ProvideViewModelFactory create(CheckModule module,
      Provider<CheckScannerScreenConfiguration> configurationProvider,
      Provider<CheckNativeConfiguration> nativeConfigurationProvider,
      Provider<ICheckScannerFactory> checkScannerFactoryProvider,
      Provider<IDispatchersProvider> dispatchersProvider, Provider<Context> contextProvider) {
    return new CheckModule_ProvideViewModelFactory(module, configurationProvider, nativeConfigurationProvider, checkScannerFactoryProvider, dispatchersProvider, contextProvider);
  }

  public static ViewModel provideViewModel(CheckModule instance,
      CheckScannerScreenConfiguration configuration, CheckNativeConfiguration nativeConfiguration,
      ICheckScannerFactory checkScannerFactory, IDispatchersProvider dispatchers, Context context) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so get()
    // never hands out null.
    return Preconditions.checkNotNullFromProvides(instance.provideViewModel(configuration, nativeConfiguration, checkScannerFactory, dispatchers, context));
  }
}

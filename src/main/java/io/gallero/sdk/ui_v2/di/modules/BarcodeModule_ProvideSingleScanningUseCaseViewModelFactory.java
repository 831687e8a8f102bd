/*
 * Turns BarcodeModule.provideSingleScanningUseCaseViewModel into a dagger Factory. It captures the
 * module together with providers for the two configurations, the barcode scanner factory, the
 * dispatchers and the context. On each get() it resolves those five in argument order and forwards
 * them to the static method. That method calls the module and converts a null ViewModel into a
 * NullPointerException.
 */
package io.gallero.sdk.ui_v2.di.modules;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.barcode.IBarcodeScannerFactory;
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration;
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BarcodeModule_ProvideSingleScanningUseCaseViewModelFactory implements Factory<ViewModel> {
  // Referenced directly instead of through a Provider, so one BarcodeModule object serves every
  // get() call.
  private final BarcodeModule module;

  private final Provider<BarcodeScannerScreenConfiguration> configurationProvider;

  private final Provider<BarcodeNativeConfiguration> nativeConfigurationProvider;

  private final Provider<IBarcodeScannerFactory> barcodeScannerFactoryProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  private final Provider<Context> contextProvider;

  public BarcodeModule_ProvideSingleScanningUseCaseViewModelFactory(BarcodeModule module,
      Provider<BarcodeScannerScreenConfiguration> configurationProvider,
      Provider<BarcodeNativeConfiguration> nativeConfigurationProvider,
      Provider<IBarcodeScannerFactory> barcodeScannerFactoryProvider,
      Provider<IDispatchersProvider> dispatchersProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.configurationProvider = configurationProvider;
    this.nativeConfigurationProvider = nativeConfigurationProvider;
    this.barcodeScannerFactoryProvider = barcodeScannerFactoryProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ViewModel get() {
    // All five providers are pulled on every call, so a ViewModel receives new instances from any
    // provider that is not memoized. A failure in one provider stops the call before the module
    // runs.
    return provideSingleScanningUseCaseViewModel(module, configurationProvider.get(), nativeConfigurationProvider.get(), barcodeScannerFactoryProvider.get(), dispatchersProvider.get(), contextProvider.get());
  }

  // Same as calling the constructor; the providers stay untouched until get() runs.
  public static BarcodeModule_ProvideSingleScanningUseCaseViewModelFactory create(BarcodeModule module,
      Provider<BarcodeScannerScreenConfiguration> configurationProvider,
      Provider<BarcodeNativeConfiguration> nativeConfigurationProvider,
      Provider<IBarcodeScannerFactory> barcodeScannerFactoryProvider,
      Provider<IDispatchersProvider> dispatchersProvider, Provider<Context> contextProvider) {
    return new BarcodeModule_ProvideSingleScanningUseCaseViewModelFactory(module, configurationProvider, nativeConfigurationProvider, barcodeScannerFactoryProvider, dispatchersProvider, contextProvider);
  }

  public static ViewModel provideSingleScanningUseCaseViewModel(BarcodeModule instance,
      BarcodeScannerScreenConfiguration configuration,
      BarcodeNativeConfiguration nativeConfiguration,
      IBarcodeScannerFactory barcodeScannerFactory, IDispatchersProvider dispatchers,
      Context context) {
    // A null from the module makes checkNotNullFromProvides throw NullPointerException, so the
    // result passed back through get() is never null.
    return Preconditions.checkNotNullFromProvides(instance.provideSingleScanningUseCaseViewModel(configuration, nativeConfiguration, barcodeScannerFactory, dispatchers, context));
  }
}

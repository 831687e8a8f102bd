/*
 * Wraps BarcodeModule.provideMultipleScanningUseCaseViewModel as a dagger Factory. The constructor
 * only stores the module and five providers. Each get() resolves the screen configuration, native
 * configuration, barcode scanner factory, dispatchers and context in that order, then passes them
 * to the module through the static method. A null ViewModel from the module is rejected with a
 * NullPointerException rather than returned.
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
public final class BarcodeModule_ProvideMultipleScanningUseCaseViewModelFactory implements Factory<ViewModel> {
  // Kept as a plain reference, so every ViewModel produced by this factory is asked of this one
  // BarcodeModule instance.
  private final BarcodeModule module;

  private final Provider<BarcodeScannerScreenConfiguration> configurationProvider;

  private final Provider<BarcodeNativeConfiguration> nativeConfigurationProvider;

  private final Provider<IBarcodeScannerFactory> barcodeScannerFactoryProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  private final Provider<Context> contextProvider;

  public BarcodeModule_ProvideMultipleScanningUseCaseViewModelFactory(BarcodeModule module,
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
    // Every call re-reads all five providers, so unscoped dependencies differ between ViewModels.
    // If any provider throws, the module method is never invoked.
    return provideMultipleScanningUseCaseViewModel(module, configurationProvider.get(), nativeConfigurationProvider.get(), barcodeScannerFactoryProvider.get(), dispatchersProvider.get(), contextProvider.get());
  }

  // Only forwards to the constructor; nothing is resolved at creation time.
  public static BarcodeModule_ProvideMultipleScanningUseCaseViewModelFactory create(BarcodeModule module,
      Provider<BarcodeScannerScreenConfiguration> configurationProvider,
      Provider<BarcodeNativeConfiguration> nativeConfigurationProvider,
      Provider<IBarcodeScannerFactory> barcodeScannerFactoryProvider,
      Provider<IDispatchersProvider> dispatchersProvider, Provider<Context> contextProvider) {
    return new BarcodeModule_ProvideMultipleScanningUseCaseViewModelFactory(module, configurationProvider, nativeConfigurationProvider, barcodeScannerFactoryProvider, dispatchersProvider, contextProvider);
  }

  public static ViewModel provideMultipleScanningUseCaseViewModel(BarcodeModule instance,
      BarcodeScannerScreenConfiguration configuration,
      BarcodeNativeConfiguration nativeConfiguration,
      IBarcodeScannerFactory barcodeScannerFactory, IDispatchersProvider dispatchers,
      Context context) {
    // The module's result is checked with checkNotNullFromProvides, which throws
    // NullPointerException on null, so callers never see a null ViewModel.
    return Preconditions.checkNotNullFromProvides(instance.provideMultipleScanningUseCaseViewModel(configuration, nativeConfiguration, barcodeScannerFactory, dispatchers, context));
  }
}

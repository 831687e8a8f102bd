/*
 * Supplies the ViewModel for the MRZ scanner screen. It collects the screen configuration, a
 * native configuration, a scanner factory, the dispatcher source and an Android Context, then
 * calls MrzModule. The constructor and create() store the five providers untouched, and get()
 * resolves them in order and hands the values to the static provideMrzViewModel. In this class,
 * that static method is where the module is called and its result is checked for null.
 */
package io.gallero.sdk.ui_v2.di.modules;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.mrz.IMrzScannerFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.mrz.configuration.MrzNativeConfiguration;
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration;

public final class MrzModule_ProvideMrzViewModelFactory implements Factory<ViewModel> {
  private final MrzModule module;

  private final Provider<MrzScannerScreenConfiguration> configurationProvider;

  /**
   * Kept separate from the screen configuration. Both are passed to the module as separate
   * arguments, with the screen configuration first.
   */
  private final Provider<MrzNativeConfiguration> nativeConfigurationProvider;

  private final Provider<IMrzScannerFactory> scannerFactoryProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  private final Provider<Context> contextProvider;

  public MrzModule_ProvideMrzViewModelFactory(MrzModule module,
      Provider<MrzScannerScreenConfiguration> configurationProvider,
      Provider<MrzNativeConfiguration> nativeConfigurationProvider,
      Provider<IMrzScannerFactory> scannerFactoryProvider,
      Provider<IDispatchersProvider> dispatchersProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.configurationProvider = configurationProvider;
    this.nativeConfigurationProvider = nativeConfigurationProvider;
    this.scannerFactoryProvider = scannerFactoryProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Providers are resolved left to right on every call, so a provider with side effects runs once
   * per get().
   */
  @Override
  public ViewModel get() {
    return provideMrzViewModel(module, configurationProvider.get(), nativeConfigurationProvider.get(), scannerFactoryProvider.get(), dispatchersProvider.get(), contextProvider.get());
  }

  public static MrzModule_ProvideMrzViewModelFactory create(MrzModule module,
      Provider<MrzScannerScreenConfiguration> configurationProvider,
      Provider<MrzNativeConfiguration> nativeConfigurationProvider,
      Provider<IMrzScannerFactory> scannerFactoryProvider,
      Provider<IDispatchersProvider> dispatchersProvider, Provider<Context> contextProvider) {
    return new MrzModule_ProvideMrzViewModelFactory(module, configurationProvider, nativeConfigurationProvider, scannerFactoryProvider, dispatchersProvider, contextProvider);
  }

  /**
   * checkNotNullFromProvides throws a NullPointerException if the module returns null, so this
   * method only returns non-null values.
   */
  public static ViewModel provideMrzViewModel(MrzModule instance,
      MrzScannerScreenConfiguration configuration, MrzNativeConfiguration nativeConfiguration,
      IMrzScannerFactory scannerFactory, IDispatchersProvider dispatchersProvider, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideMrzViewModel(configuration, nativeConfiguration, scannerFactory, dispatchersProvider, context));
  }
}

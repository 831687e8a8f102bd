/*
 * Adapts CreditCardModule.provideCreditCardViewModel to the dagger Factory interface. The module
 * and five providers are captured at construction, but nothing is resolved until get(). Each get()
 * then reads the screen configuration, native configuration, credit card scanner factory,
 * dispatchers and context in argument order. It passes them through the static method, which calls
 * the module and throws NullPointerException if the module returns null.
 */
package io.gallero.sdk.ui_v2.di.modules;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.creditcard.ICreditCardScannerFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardNativeConfiguration;
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CreditCardModule_ProvideCreditCardViewModelFactory implements Factory<ViewModel> {
  // Stored without a Provider wrapper, so every ViewModel from this factory is built by the same
  // CreditCardModule object.
  private final CreditCardModule module;

  private final Provider<CreditCardScannerScreenConfiguration> configurationProvider;

  private final Provider<CreditCardNativeConfiguration> nativeConfigurationProvider;

  private final Provider<ICreditCardScannerFactory> creditCardScannerFactoryProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  private final Provider<Context> contextProvider;

  public CreditCardModule_ProvideCreditCardViewModelFactory(CreditCardModule module,
      Provider<CreditCardScannerScreenConfiguration> configurationProvider,
      Provider<CreditCardNativeConfiguration> nativeConfigurationProvider,
      Provider<ICreditCardScannerFactory> creditCardScannerFactoryProvider,
      Provider<IDispatchersProvider> dispatchersProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.configurationProvider = configurationProvider;
    this.nativeConfigurationProvider = nativeConfigurationProvider;
    this.creditCardScannerFactoryProvider = creditCardScannerFactoryProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ViewModel get() {
    // All five dependencies are resolved fresh on each call, so a ViewModel gets new instances
    // from any provider that does not cache. If one provider throws, the module method is not
    // reached.
    return provideCreditCardViewModel(module, configurationProvider.get(), nativeConfigurationProvider.get(), creditCardScannerFactoryProvider.get(), dispatchersProvider.get(), contextProvider.get());
  }

  // Works the same as the constructor; creation does not touch any provider.
  public static CreditCardModule_ProvideCreditCardViewModelFactory create(CreditCardModule module,
      Provider<CreditCardScannerScreenConfiguration> configurationProvider,
      Provider<CreditCardNativeConfiguration> nativeConfigurationProvider,
      Provider<ICreditCardScannerFactory> creditCardScannerFactoryProvider,
      Provider<IDispatchersProvider> dispatchersProvider, Provider<Context> contextProvider) {
    return new CreditCardModule_ProvideCreditCardViewModelFactory(module, configurationProvider, nativeConfigurationProvider, creditCardScannerFactoryProvider, dispatchersProvider, contextProvider);
  }

  public static ViewModel provideCreditCardViewModel(CreditCardModule instance,
      CreditCardScannerScreenConfiguration configuration,
      CreditCardNativeConfiguration nativeConfiguration,
      ICreditCardScannerFactory creditCardScannerFactory, IDispatchersProvider dispatchers,
      Context context) {
    // checkNotNullFromProvides turns a null from the module into a NullPointerException, so both
    // this method and get() return only non-null ViewModels.
    return Preconditions.checkNotNullFromProvides(instance.provideCreditCardViewModel(configuration, nativeConfiguration, creditCardScannerFactory, dispatchers, context));
  }
}

/*
 * Builds the object graph for the credit-card camera screen and hands a view-model factory to
 * screens that ask for one. The Builder collects two required inputs (CreditCardModule and the
 * parent SDKUIComponent) and two optional modules, and build() turns them into a
 * CreditCardCameraComponentImpl. Its constructor runs initialize once, which creates all
 * providers. The two configuration objects are cached per component, while the scanner factory and
 * Context are requested from the parent each time. inject() gives a ViewModelInjector a
 * ViewModelProvider.Factory backed by a one-entry map from BaseCreditCardViewModel to a provider
 * that assembles that view model from those inputs.
 */
package io.gallero.sdk.ui_v2.di.components;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.creditcard.ICreditCardScannerFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector_MembersInjector;
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardNativeConfiguration;
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration;
import io.gallero.sdk.ui_v2.creditcard.screen.BaseCreditCardViewModel;
import io.gallero.sdk.ui_v2.di.modules.CreditCardModule;
import io.gallero.sdk.ui_v2.di.modules.CreditCardModule_ProvideCreditCardScannerConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.CreditCardModule_ProvideCreditCardViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.CreditCardModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;

import java.util.Collections;
import java.util.Map;

public final class DaggerCreditCardCameraComponent {
  private DaggerCreditCardCameraComponent() {
  }

  /**
   * Each call returns an empty Builder, and each build() creates a new component with its own
   * providers. Two components therefore never share cached configuration objects.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private CreditCardModule creditCardModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private DispatchersModule dispatchersModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder creditCardModule(CreditCardModule creditCardModule) {
      // The null check is done here at set time, so passing null fails at once with a
      // NullPointerException rather than later in build().
      this.creditCardModule = Preconditions.checkNotNull(creditCardModule);
      return this;
    }

    public Builder viewModelFactoryModule(ViewModelFactoryModule viewModelFactoryModule) {
      this.viewModelFactoryModule = Preconditions.checkNotNull(viewModelFactoryModule);
      return this;
    }

    public Builder dispatchersModule(DispatchersModule dispatchersModule) {
      this.dispatchersModule = Preconditions.checkNotNull(dispatchersModule);
      return this;
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    public CreditCardCameraComponent build() {
      // CreditCardModule and SDKUIComponent have no default. If either setter was never called,
      // checkBuilderRequirement throws an IllegalStateException naming the missing class.
      Preconditions.checkBuilderRequirement(creditCardModule, CreditCardModule.class);
      // The view-model-factory and dispatchers modules are optional: a new instance is used when
      // the caller supplied none.
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (dispatchersModule == null) {
        this.dispatchersModule = new DispatchersModule();
      }
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new CreditCardCameraComponentImpl(creditCardModule, viewModelFactoryModule, dispatchersModule, sDKUIComponent);
    }
  }

  /**
   * Adapts the parent's creditCardScannerFactory() getter to a Provider. Nothing is cached, so
   * every get() asks the parent again, and a null result fails with a NullPointerException.
   */
  private static final class CreditCardScannerFactoryProvider implements Provider<ICreditCardScannerFactory> {
    private final SDKUIComponent sDKUIComponent;

    CreditCardScannerFactoryProvider(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public ICreditCardScannerFactory get() {
      return Preconditions.checkNotNullFromComponent(sDKUIComponent.creditCardScannerFactory());
    }
  }

  /**
   * Same adapter pattern for the parent's Context: no caching, and a null result from
   * provideContext() fails on get().
   */
  private static final class ProvideContextProvider implements Provider<Context> {
    private final SDKUIComponent sDKUIComponent;

    ProvideContextProvider(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public Context get() {
      return Preconditions.checkNotNullFromComponent(sDKUIComponent.provideContext());
    }
  }

  private static final class CreditCardCameraComponentImpl implements CreditCardCameraComponent {
    private final CreditCardCameraComponentImpl creditCardCameraComponentImpl = this;

    /**
     * After initialize, this holds a DoubleCheck wrapper, so the module method behind it runs at
     * most once per component.
     */
    Provider<CreditCardScannerScreenConfiguration> provideCreditCardScannerConfiguration$rtu_ui_v2_bundle_releaseProvider;

    Provider<CreditCardNativeConfiguration> provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider;

    Provider<ICreditCardScannerFactory> creditCardScannerFactoryProvider;

    Provider<IDispatchersProvider> provideBarcodeCameraViewModelProvider;

    Provider<Context> provideContextProvider;

    Provider<ViewModel> provideCreditCardViewModelProvider;

    /**
     * Stored because viewModelProviderFactory needs it on every injection. The other modules are
     * used only inside initialize.
     */
    private final ViewModelFactoryModule viewModelFactoryModule;

    CreditCardCameraComponentImpl(CreditCardModule creditCardModule,
        ViewModelFactoryModule viewModelFactoryModuleParam,
        DispatchersModule dispatchersModule, SDKUIComponent sDKUIComponent) {
      this.viewModelFactoryModule = viewModelFactoryModuleParam;
      initialize(creditCardModule, viewModelFactoryModuleParam, dispatchersModule, sDKUIComponent);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final CreditCardModule creditCardModule,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final DispatchersModule dispatchersModule, final SDKUIComponent sDKUIComponent) {
      // DoubleCheck memoizes with locking: the first get() calls the module, and later calls, from
      // any thread, return that same instance. Every view model this component builds therefore
      // shares one scanner configuration and one native configuration.
      this.provideCreditCardScannerConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(CreditCardModule_ProvideCreditCardScannerConfiguration$rtu_ui_v2_bundle_releaseFactory.create(creditCardModule));
      this.provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(CreditCardModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory.create(creditCardModule));
      this.creditCardScannerFactoryProvider = new CreditCardScannerFactoryProvider(sDKUIComponent);
      // Not wrapped in DoubleCheck, so each request goes back to the dispatchers module.
      this.provideBarcodeCameraViewModelProvider = DispatchersModule_ProvideBarcodeCameraViewModelFactory.create(dispatchersModule);
      this.provideContextProvider = new ProvideContextProvider(sDKUIComponent);
      // Must come last: create() captures the five provider fields as they are now, so any of them
      // still null at this point would be captured as null. The result is not cached, so each
      // get() builds a new view model.
      this.provideCreditCardViewModelProvider = CreditCardModule_ProvideCreditCardViewModelFactory.create(creditCardModule, provideCreditCardScannerConfiguration$rtu_ui_v2_bundle_releaseProvider, provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider, creditCardScannerFactoryProvider, provideBarcodeCameraViewModelProvider, provideContextProvider);
    }

    @Override
    public void inject(ViewModelInjector fragment) {
      injectViewModelInjector(fragment);
    }

    private ViewModelInjector injectViewModelInjector(ViewModelInjector instance) {
      // A fresh factory and map are built per injection. State is shared across injections only
      // through the providers they wrap.
      ViewModelInjector_MembersInjector.injectFactory(instance, viewModelProviderFactory());
      return instance;
    }

    Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
        ) {
      // The map has exactly one immutable entry, keyed by BaseCreditCardViewModel.class, so only a
      // lookup with that exact class reaches the credit-card provider.
      return Collections.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>singletonMap(BaseCreditCardViewModel.class, provideCreditCardViewModelProvider);
    }

    ViewModelProvider.Factory viewModelProviderFactory() {
      return ViewModelFactoryModule_BindViewModelFactoryFactory.bindViewModelFactory(viewModelFactoryModule, mapOfClassOfAndProviderOfViewModel());
    }
  }
}

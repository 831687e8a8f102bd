/*
 * Wires up the single view model of the check scanner screen with Dagger. It follows the same
 * builder, initialize and inject path as the barcode component: CheckModule and SDKUIComponent are
 * required, the view-model-factory and dispatcher modules are optional, the scanner and native
 * configuration providers are memoized, and the scanner factory and Context are read from the
 * parent component on each lookup. inject builds a one-entry map keyed by
 * BaseCheckScannerViewModel, turns it into a ViewModelProvider.Factory through
 * ViewModelFactoryModule, and stores it in the ViewModelInjector. The dispatcher provider comes
 * from the same DispatchersModule factory that the barcode component uses.
 */
package io.gallero.sdk.ui_v2.di.components;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.check.ICheckScannerFactory;
import io.gallero.sdk.ui_v2.check.configuration.CheckNativeConfiguration;
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration;
import io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerViewModel;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector_MembersInjector;
import io.gallero.sdk.ui_v2.di.modules.CheckModule;
import io.gallero.sdk.ui_v2.di.modules.CheckModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.CheckModule_ProvideScannerConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.CheckModule_ProvideViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;

import java.util.Collections;
import java.util.Map;

@SuppressWarnings({
    "rawtypes",
    "unchecked",
})
public final class DaggerCheckCameraComponent {
  private DaggerCheckCameraComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private CheckModule checkModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private DispatchersModule dispatchersModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    /**
     * Setters throw NullPointerException on null, so a missing module at build() time always means
     * its setter was skipped.
     */
    public Builder checkModule(CheckModule checkModule) {
      this.checkModule = Preconditions.checkNotNull(checkModule);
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

    public CheckCameraComponent build() {
      // Checked before any defaults are filled in; an IllegalStateException here means
      // checkModule(...) was never called.
      Preconditions.checkBuilderRequirement(checkModule, CheckModule.class);
      // The optional modules are replaced by fresh default instances when left unset.
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (dispatchersModule == null) {
        this.dispatchersModule = new DispatchersModule();
      }
      // SDKUIComponent has no default, because the check scanner factory and Context come only
      // from it.
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new CheckCameraComponentImpl(checkModule, viewModelFactoryModule, dispatchersModule, sDKUIComponent);
    }
  }

  private static final class CheckCameraComponentImpl implements CheckCameraComponent {
    private final ViewModelFactoryModule viewModelFactoryModule;

    private final CheckCameraComponentImpl checkCameraComponentImpl = this;

    /**
     * Wrapped in DoubleCheck in initialize(), so one configuration object is created per component
     * and reused on every later request.
     */
    Provider<CheckScannerScreenConfiguration> provideScannerConfiguration$rtu_ui_v2_bundle_releaseProvider;

    Provider<CheckNativeConfiguration> provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider;

    /**
     * Not cached: each get() asks the parent component again.
     */
    Provider<ICheckScannerFactory> checkScannerFactoryProvider;

    Provider<IDispatchersProvider> provideBarcodeCameraViewModelProvider;

    Provider<Context> provideContextProvider;

    /**
     * This is the only view model the factory map exposes; the five providers above all feed into
     * it.
     */
    Provider<ViewModel> provideViewModelProvider;

    CheckCameraComponentImpl(CheckModule checkModuleParam,
        ViewModelFactoryModule viewModelFactoryModuleParam, DispatchersModule dispatchersModuleParam,
        SDKUIComponent sDKUIComponentParam) {
      // Kept as a field because viewModelProviderFactory() still needs this module after
      // construction.
      this.viewModelFactoryModule = viewModelFactoryModuleParam;

      initialize(checkModuleParam, viewModelFactoryModuleParam, dispatchersModuleParam, sDKUIComponentParam);

    }

    @SuppressWarnings("unchecked")
    Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
        ) {
      // A singleton map has exactly one key, so only a request for BaseCheckScannerViewModel
      // itself matches; a subclass's Class object is a different key and finds nothing here.
      return Collections.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>singletonMap(BaseCheckScannerViewModel.class, provideViewModelProvider);
    }

    @SuppressWarnings("unchecked")
    ViewModelProvider.Factory viewModelProviderFactory() {
      // Creates a new factory on every call, so each inject hands out its own factory backed by
      // the shared provider.
      return ViewModelFactoryModule_BindViewModelFactoryFactory.bindViewModelFactory(viewModelFactoryModule, mapOfClassOfAndProviderOfViewModel());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final CheckModule checkModuleParam,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final DispatchersModule dispatchersModuleParam, final SDKUIComponent sDKUIComponentParam) {
      // The configuration, scanner factory, dispatcher and Context providers must be assigned
      // before provideViewModelProvider is created from them; otherwise null fields would be
      // captured.
      this.provideScannerConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(CheckModule_ProvideScannerConfiguration$rtu_ui_v2_bundle_releaseFactory.create(checkModuleParam));
      this.provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(CheckModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory.create(checkModuleParam));
      this.checkScannerFactoryProvider = new CheckScannerFactoryProvider(sDKUIComponentParam);
      this.provideBarcodeCameraViewModelProvider = DispatchersModule_ProvideBarcodeCameraViewModelFactory.create(dispatchersModuleParam);
      this.provideContextProvider = new ProvideContextProvider(sDKUIComponentParam);
      this.provideViewModelProvider = CheckModule_ProvideViewModelFactory.create(checkModuleParam, provideScannerConfiguration$rtu_ui_v2_bundle_releaseProvider, provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider, checkScannerFactoryProvider, provideBarcodeCameraViewModelProvider, provideContextProvider);
    }

    @Override
    public void inject(ViewModelInjector injector) {
      // Only the injector's factory field is set; the returned instance is discarded.
      injectViewModelInjector(injector);
    }

    private ViewModelInjector injectViewModelInjector(ViewModelInjector instance) {
      // Runs after the constructor's initialize(), so every provider inside the map is already
      // assigned.
      ViewModelInjector_MembersInjector.injectFactory(instance, viewModelProviderFactory());
      return instance;
    }

    private static final class CheckScannerFactoryProvider implements Provider<ICheckScannerFactory> {
      private final SDKUIComponent sDKUIComponent;

      CheckScannerFactoryProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public ICheckScannerFactory get() {
        // checkNotNullFromComponent throws NullPointerException if the parent component returns
        // null instead of a check scanner factory.
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.checkScannerFactory());
      }
    }

    private static final class ProvideContextProvider implements Provider<Context> {
      private final SDKUIComponent sDKUIComponent;

      ProvideContextProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public Context get() {
        // A null Context from the parent fails here, as soon as this provider is queried.
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.provideContext());
      }
    }
  }
}

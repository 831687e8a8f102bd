/*
 * Wires up the view models for the barcode scanner screens with Dagger. A Builder collects the
 * modules and the parent SDKUIComponent, and build() creates one component instance whose
 * initialize() links providers for the two screen configurations, the scanner factory, the
 * dispatchers and the Android Context into three view-model providers. Each inject call wraps
 * those providers in a class-keyed map, turns the map into a ViewModelProvider.Factory through
 * ViewModelFactoryModule, and stores that factory in the given ViewModelInjector. The
 * configuration providers are memoized per component, so all three view models built from one
 * component share the same configuration objects.
 */
package io.gallero.sdk.ui_v2.di.components;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.barcode.IBarcodeScannerFactory;
import io.gallero.sdk.ui_v2.barcode.common.FindAndPickUseCaseViewModel;
import io.gallero.sdk.ui_v2.barcode.common.MultipleScanningUseCaseViewModel;
import io.gallero.sdk.ui_v2.barcode.common.SingleScanningUseCaseViewModel;
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration;
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector_MembersInjector;
import io.gallero.sdk.ui_v2.di.modules.BarcodeModule;
import io.gallero.sdk.ui_v2.di.modules.BarcodeModule_ProvideBarcodeScannerConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.BarcodeModule_ProvideFindAndPickUseCaseViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.BarcodeModule_ProvideMultipleScanningUseCaseViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.BarcodeModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.BarcodeModule_ProvideSingleScanningUseCaseViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;

import java.util.Map;

@SuppressWarnings({
    "rawtypes",
    "unchecked",
})
public final class DaggerBarcodeCameraComponent {
  private DaggerBarcodeCameraComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private BarcodeModule barcodeModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private DispatchersModule dispatchersModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    /**
     * Setters throw NullPointerException on null, so build() can only see a null module when its
     * setter was never called.
     */
    public Builder barcodeModule(BarcodeModule barcodeModule) {
      this.barcodeModule = Preconditions.checkNotNull(barcodeModule);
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

    public BarcodeCameraComponent build() {
      // Checked before any defaults are filled in; an IllegalStateException here means
      // barcodeModule(...) was never called on this builder.
      Preconditions.checkBuilderRequirement(barcodeModule, BarcodeModule.class);
      // The two optional modules fall back to fresh default instances when their setters were
      // skipped.
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (dispatchersModule == null) {
        this.dispatchersModule = new DispatchersModule();
      }
      // SDKUIComponent has no default, because the scanner factory and Context are read only from
      // it.
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new BarcodeCameraComponentImpl(barcodeModule, viewModelFactoryModule, dispatchersModule, sDKUIComponent);
    }
  }

  private static final class BarcodeCameraComponentImpl implements BarcodeCameraComponent {
    private final ViewModelFactoryModule viewModelFactoryModule;

    private final BarcodeCameraComponentImpl barcodeCameraComponentImpl = this;

    /**
     * These three providers fill the factory map and, unlike the configuration providers, are not
     * wrapped in DoubleCheck here.
     */
    Provider<ViewModel> provideSingleScanningUseCaseViewModelProvider;

    Provider<ViewModel> provideMultipleScanningUseCaseViewModelProvider;

    Provider<ViewModel> provideFindAndPickUseCaseViewModelProvider;

    /**
     * Wrapped in DoubleCheck in initialize(), so the configuration is computed once per component
     * and then shared by every view model this component builds.
     */
    Provider<BarcodeScannerScreenConfiguration> provideBarcodeScannerConfiguration$rtu_ui_v2_bundle_releaseProvider;

    Provider<BarcodeNativeConfiguration> provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider;

    /**
     * Not cached: each get() asks the parent component again.
     */
    Provider<IBarcodeScannerFactory> barcodeScannerFactoryProvider;

    Provider<IDispatchersProvider> provideBarcodeCameraViewModelProvider;

    Provider<Context> provideContextProvider;

    BarcodeCameraComponentImpl(BarcodeModule barcodeModuleParam,
        ViewModelFactoryModule viewModelFactoryModuleParam, DispatchersModule dispatchersModuleParam,
        SDKUIComponent sDKUIComponentParam) {
      // Kept as a field because viewModelProviderFactory() still needs this module after
      // construction; the other modules are only used inside initialize().
      this.viewModelFactoryModule = viewModelFactoryModuleParam;

      initialize(barcodeModuleParam, viewModelFactoryModuleParam, dispatchersModuleParam, sDKUIComponentParam);

    }

    @SuppressWarnings("unchecked")
    Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
        ) {
      // Builds a new three-entry map on every call, keyed by the exact view-model class. A request
      // for any class other than these three finds no provider in the map, and what happens then
      // is decided by the factory that ViewModelFactoryModule returns.
      return MapBuilder.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>newMapBuilder(3).put(SingleScanningUseCaseViewModel.class, provideSingleScanningUseCaseViewModelProvider).put(MultipleScanningUseCaseViewModel.class, provideMultipleScanningUseCaseViewModelProvider).put(FindAndPickUseCaseViewModel.class, provideFindAndPickUseCaseViewModelProvider).build();
    }

    @SuppressWarnings("unchecked")
    ViewModelProvider.Factory viewModelProviderFactory() {
      // Called once per inject, so each injected ViewModelInjector gets its own factory object,
      // while the view-model providers behind it are the shared fields of this component.
      return ViewModelFactoryModule_BindViewModelFactoryFactory.bindViewModelFactory(viewModelFactoryModule, mapOfClassOfAndProviderOfViewModel());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final BarcodeModule barcodeModuleParam,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final DispatchersModule dispatchersModuleParam, final SDKUIComponent sDKUIComponentParam) {
      // Order matters: the configuration, scanner factory, dispatcher and Context providers must
      // be assigned before the view-model providers that take them as arguments. If the order were
      // reversed, those fields would still be null when passed in.
      this.provideBarcodeScannerConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(BarcodeModule_ProvideBarcodeScannerConfiguration$rtu_ui_v2_bundle_releaseFactory.create(barcodeModuleParam));
      this.provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(BarcodeModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory.create(barcodeModuleParam));
      this.barcodeScannerFactoryProvider = new BarcodeScannerFactoryProvider(sDKUIComponentParam);
      this.provideBarcodeCameraViewModelProvider = DispatchersModule_ProvideBarcodeCameraViewModelFactory.create(dispatchersModuleParam);
      this.provideContextProvider = new ProvideContextProvider(sDKUIComponentParam);
      // All three view models receive the same five dependency providers plus the module; only the
      // module's factory differs between them.
      this.provideSingleScanningUseCaseViewModelProvider = BarcodeModule_ProvideSingleScanningUseCaseViewModelFactory.create(barcodeModuleParam, provideBarcodeScannerConfiguration$rtu_ui_v2_bundle_releaseProvider, provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider, barcodeScannerFactoryProvider, provideBarcodeCameraViewModelProvider, provideContextProvider);
      this.provideMultipleScanningUseCaseViewModelProvider = BarcodeModule_ProvideMultipleScanningUseCaseViewModelFactory.create(barcodeModuleParam, provideBarcodeScannerConfiguration$rtu_ui_v2_bundle_releaseProvider, provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider, barcodeScannerFactoryProvider, provideBarcodeCameraViewModelProvider, provideContextProvider);
      this.provideFindAndPickUseCaseViewModelProvider = BarcodeModule_ProvideFindAndPickUseCaseViewModelFactory.create(barcodeModuleParam, provideBarcodeScannerConfiguration$rtu_ui_v2_bundle_releaseProvider, provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider, barcodeScannerFactoryProvider, provideBarcodeCameraViewModelProvider, provideContextProvider);
    }

    @Override
    public void inject(ViewModelInjector injector) {
      // Only the factory field of the injector is set; the instance returned by
      // injectViewModelInjector is discarded.
      injectViewModelInjector(injector);
    }

    private ViewModelInjector injectViewModelInjector(ViewModelInjector instance) {
      // The factory is built at injection time, which works only because the constructor has
      // already run initialize().
      ViewModelInjector_MembersInjector.injectFactory(instance, viewModelProviderFactory());
      return instance;
    }

    /**
     * Adapts the parent component's scanner factory to a Provider and looks it up again on every
     * get().
     */
    private static final class BarcodeScannerFactoryProvider implements Provider<IBarcodeScannerFactory> {
      private final SDKUIComponent sDKUIComponent;

      BarcodeScannerFactoryProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public IBarcodeScannerFactory get() {
        // checkNotNullFromComponent throws NullPointerException if the parent component returns
        // null instead of a scanner factory.
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.barcodeScannerFactory());
      }
    }

    private static final class ProvideContextProvider implements Provider<Context> {
      private final SDKUIComponent sDKUIComponent;

      ProvideContextProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public Context get() {
        // The same null check applies to the Context, so a parent that returns null fails as soon
        // as this provider is queried.
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.provideContext());
      }
    }
  }
}

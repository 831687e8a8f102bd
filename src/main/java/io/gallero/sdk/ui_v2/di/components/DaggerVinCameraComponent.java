/*
 * Assembles the object graph for the VIN camera screen. A Builder collects the modules and the
 * SDKUIComponent, and build() checks the required parts and supplies defaults for the rest. The
 * component wires providers that lead to one ViewModel, keyed by BaseVinViewModel.class, and
 * inject() hands a ViewModelProvider.Factory over that key to a ViewModelInjector. The screen
 * configuration is memoized for each component instance. The dispatchers, context, scanner factory
 * and ViewModel are resolved again on each request, and the context and scanner factory come from
 * asking SDKUIComponent.
 */
package io.gallero.sdk.ui_v2.di.components;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector_MembersInjector;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui_v2.di.modules.VinModule;
import io.gallero.sdk.ui_v2.di.modules.VinModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.VinModule_ProvideViewModelFactory;
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration;
import io.gallero.sdk.ui_v2.vin.screen.BaseVinViewModel;
import io.gallero.sdk.vin.IVinScannerFactory;

import java.util.Collections;
import java.util.Map;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerVinCameraComponent {
  private DaggerVinCameraComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private VinModule vinModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private DispatchersModule dispatchersModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    /**
     * Each setter throws NullPointerException on null at once instead of waiting for build(), and
     * returns the same Builder so calls can be chained.
     */
    public Builder vinModule(VinModule vinModule) {
      this.vinModule = Preconditions.checkNotNull(vinModule);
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

    /**
     * vinModule and sDKUIComponent are required, and a missing one throws IllegalStateException;
     * the other two modules fall back to new instances. vinModule is checked first, so a builder
     * missing both required parts reports only vinModule. Each build() call makes a new component
     * with its own memoized configuration.
     */
    public VinCameraComponent build() {
      Preconditions.checkBuilderRequirement(vinModule, VinModule.class);
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (dispatchersModule == null) {
        this.dispatchersModule = new DispatchersModule();
      }
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new VinCameraComponentImpl(vinModule, viewModelFactoryModule, dispatchersModule, sDKUIComponent);
    }
  }

  private static final class VinCameraComponentImpl implements VinCameraComponent {
    private final VinCameraComponentImpl vinCameraComponentImpl = this;

    /**
     * Stored as a field because getViewModelFactory() needs it on every injection, while the other
     * modules are only read during initialize().
     */
    private final ViewModelFactoryModule viewModelFactoryModule;

    /**
     * Wrapped in DoubleCheck, so VinModule is asked for the configuration once, and every
     * ViewModel from this component shares that instance.
     */
    Provider<VinScannerScreenConfiguration> provideConfiguration$rtu_ui_v2_bundle_releaseProvider;

    Provider<IVinScannerFactory> vinScannerFactoryProvider;

    /**
     * Supplies the IDispatchersProvider from DispatchersModule; it is not memoized, so each
     * ViewModel request goes back to the module.
     */
    Provider<IDispatchersProvider> provideBarcodeCameraViewModelProvider;

    Provider<Context> provideContextProvider;

    /**
     * Not wrapped in DoubleCheck, so nothing in this component caches the ViewModel between get()
     * calls.
     */
    Provider<ViewModel> provideViewModelProvider;

    VinCameraComponentImpl(VinModule vinModule,
        ViewModelFactoryModule viewModelFactoryModuleParam,
        DispatchersModule dispatchersModule, SDKUIComponent sDKUIComponent) {
      this.viewModelFactoryModule = viewModelFactoryModuleParam;
      initialize(vinModule, viewModelFactoryModuleParam, dispatchersModule, sDKUIComponent);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final VinModule vinModule,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final DispatchersModule dispatchersModule, final SDKUIComponent sDKUIComponent) {
      // The four dependency providers have to be assigned before the ViewModel factory is created
      // below, because their current field values are passed into it.
      this.provideConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(VinModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory.create(vinModule));
      this.vinScannerFactoryProvider = new VinScannerFactoryProvider(sDKUIComponent);
      this.provideBarcodeCameraViewModelProvider = DispatchersModule_ProvideBarcodeCameraViewModelFactory.create(dispatchersModule);
      this.provideContextProvider = new ProvideContextProvider(sDKUIComponent);
      this.provideViewModelProvider = VinModule_ProvideViewModelFactory.create(vinModule, provideConfiguration$rtu_ui_v2_bundle_releaseProvider, vinScannerFactoryProvider, provideBarcodeCameraViewModelProvider, provideContextProvider);
    }

    @Override
    public void inject(ViewModelInjector viewModelInjector) {
      injectViewModelInjector(viewModelInjector);
    }

    private ViewModelInjector injectViewModelInjector(ViewModelInjector instance) {
      // Each injection builds a fresh map and factory and writes that factory into the injector's
      // member.
      ViewModelInjector_MembersInjector.injectFactory(instance, getViewModelFactory());
      return instance;
    }

    Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> getMapOfClassOfAndProviderOfViewModel(
        ) {
      // One immutable entry maps BaseVinViewModel.class to the unscoped ViewModel provider.
      return Collections.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>singletonMap(BaseVinViewModel.class, provideViewModelProvider);
    }

    ViewModelProvider.Factory getViewModelFactory() {
      return ViewModelFactoryModule_BindViewModelFactoryFactory.bindViewModelFactory(viewModelFactoryModule, getMapOfClassOfAndProviderOfViewModel());
    }

    private static final class ProvideContextProvider implements Provider<Context> {
      private final SDKUIComponent sDKUIComponent;

      ProvideContextProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public Context get() {
        // Asks SDKUIComponent for the Context on every call; a null return becomes a
        // NullPointerException.
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.provideContext());
      }
    }

    private static final class VinScannerFactoryProvider implements Provider<IVinScannerFactory> {
      private final SDKUIComponent sDKUIComponent;

      VinScannerFactoryProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public IVinScannerFactory get() {
        // Uses the same per-call lookup for the VIN scanner factory, and a null from
        // SDKUIComponent also throws NullPointerException.
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.vinScannerFactory());
      }
    }
  }
}

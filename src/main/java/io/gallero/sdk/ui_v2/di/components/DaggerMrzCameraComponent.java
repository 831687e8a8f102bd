/*
 * Wires the MRZ camera screen's view model from three modules and a parent SDKUIComponent. The
 * Builder collects these parts, and build() creates MrzCameraComponentImpl, whose constructor runs
 * initialize once to connect the providers. Both MRZ configurations are cached per component. The
 * scanner factory and Context are read from the parent on every get. The dispatchers come from
 * DispatchersModule. inject() gives a ViewModelInjector a ViewModelProvider.Factory backed by a
 * one-entry map that routes BaseMrzViewModel.class to the MRZ view model provider.
 */
package io.gallero.sdk.ui_v2.di.components;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.mrz.IMrzScannerFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector_MembersInjector;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.MrzModule;
import io.gallero.sdk.ui_v2.di.modules.MrzModule_ProvideMrzScannerConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.MrzModule_ProvideMrzViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.MrzModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui_v2.mrz.configuration.MrzNativeConfiguration;
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration;
import io.gallero.sdk.ui_v2.mrz.screen.BaseMrzViewModel;

import java.util.Collections;
import java.util.Map;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class DaggerMrzCameraComponent {
  // Not instantiable, so builder() is the only way in.
  private DaggerMrzCameraComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  private static final class MrzCameraComponentImpl implements MrzCameraComponent {
    private final MrzCameraComponentImpl mrzCameraComponentImpl = this;

    private final ViewModelFactoryModule viewModelFactoryModule;

    /**
     * Package-private provider fields are each assigned exactly once in initialize and stay null
     * until the constructor calls it.
     */
    Provider<IMrzScannerFactory> mrzScannerFactoryProvider;

    /**
     * Despite its name, this holds the IDispatchersProvider supplied by DispatchersModule.
     */
    Provider<IDispatchersProvider> provideBarcodeCameraViewModelProvider;

    Provider<Context> provideContextProvider;

    Provider<MrzNativeConfiguration> provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider;

    Provider<MrzScannerScreenConfiguration> provideMrzScannerConfiguration$rtu_ui_v2_bundle_releaseProvider;

    Provider<ViewModel> provideMrzViewModelProvider;

    /**
     * The factory module is stored because viewModelProviderFactory needs it on every inject, not
     * just during setup.
     */
    MrzCameraComponentImpl(MrzModule mrzModuleParam,
        ViewModelFactoryModule viewModelFactoryModuleParam, DispatchersModule dispatchersModuleParam,
        SDKUIComponent sDKUIComponentParam) {
      this.viewModelFactoryModule = viewModelFactoryModuleParam;
      initialize(mrzModuleParam, viewModelFactoryModuleParam, dispatchersModuleParam, sDKUIComponentParam);

    }

    /**
     * The map always has one entry, BaseMrzViewModel.class, and a new map is built on each call.
     * The raw cast lets the dagger.internal.Provider field stand in as the javax.inject.Provider
     * value type.
     */
    @SuppressWarnings("unchecked")
    Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
        ) {
      return Collections.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>singletonMap(BaseMrzViewModel.class, (javax.inject.Provider) provideMrzViewModelProvider);
    }

    /**
     * Each call returns a new factory, but every factory draws from the same provider fields, so
     * the configuration caches are shared across injections.
     */
    ViewModelProvider.Factory viewModelProviderFactory() {
      return ViewModelFactoryModule_BindViewModelFactoryFactory.bindViewModelFactory(viewModelFactoryModule, mapOfClassOfAndProviderOfViewModel());
    }

    /**
     * Dependencies are assigned before the view model provider, because create receives the
     * provider objects themselves, and those must already exist.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final MrzModule mrzModuleParam,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final DispatchersModule dispatchersModuleParam,
        final SDKUIComponent sDKUIComponentParam) {
      // DoubleCheck calls the module method at most once; every later get returns that same
      // configuration instance.
      this.provideMrzScannerConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(MrzModule_ProvideMrzScannerConfiguration$rtu_ui_v2_bundle_releaseFactory.create(mrzModuleParam));
      this.provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(MrzModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory.create(mrzModuleParam));
      // Not cached: each get asks the parent component again.
      this.mrzScannerFactoryProvider = new MrzScannerFactoryProvider(sDKUIComponentParam);
      // Not wrapped in DoubleCheck, so DispatchersModule is consulted on every get.
      this.provideBarcodeCameraViewModelProvider = DispatchersModule_ProvideBarcodeCameraViewModelFactory.create(dispatchersModuleParam);
      this.provideContextProvider = new ProvideContextProvider(sDKUIComponentParam);
      // This component adds no caching here, so whatever the MrzModule factory does on each get
      // decides whether view models are shared.
      this.provideMrzViewModelProvider = MrzModule_ProvideMrzViewModelFactory.create(mrzModuleParam, provideMrzScannerConfiguration$rtu_ui_v2_bundle_releaseProvider, provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider, mrzScannerFactoryProvider, provideBarcodeCameraViewModelProvider, provideContextProvider);
    }

    @Override
    public void inject(ViewModelInjector viewModelInjector) {
      injectViewModelInjector(viewModelInjector);
    }

    /**
     * Returns the same instance it received, after its factory member has been filled.
     */
    private ViewModelInjector injectViewModelInjector(ViewModelInjector instance) {
      ViewModelInjector_MembersInjector.injectFactory(instance, viewModelProviderFactory());
      return instance;
    }

    /**
     * Bridges the parent's mrzScannerFactory() into a Provider; checkNotNullFromComponent throws a
     * NullPointerException if the parent returns null.
     */
    private static final class MrzScannerFactoryProvider implements Provider<IMrzScannerFactory> {
      private final SDKUIComponent sDKUIComponent;

      MrzScannerFactoryProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public IMrzScannerFactory get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.mrzScannerFactory());
      }
    }

    /**
     * Same bridge for the parent's Context, with the same null check on each get.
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
  }

  // Each setter rejects null right away through checkNotNull, and calling a setter twice keeps the
  // last value.
  public static final class Builder {
    private MrzModule mrzModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private DispatchersModule dispatchersModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder mrzModule(MrzModule mrzModule) {
      this.mrzModule = Preconditions.checkNotNull(mrzModule);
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
     * mrzModule and sDKUIComponent are required, and a missing one throws an
     * IllegalStateException. The two other modules default to fresh instances, which are stored in
     * the builder so a second build reuses them. Every build returns a new component.
     */
    public MrzCameraComponent build() {
      Preconditions.checkBuilderRequirement(mrzModule, MrzModule.class);
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (dispatchersModule == null) {
        this.dispatchersModule = new DispatchersModule();
      }
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new MrzCameraComponentImpl(mrzModule, viewModelFactoryModule, dispatchersModule, sDKUIComponent);
    }
  }
}

/*
 * Builds the dependency graph for the cropping screen and supplies a ViewModelInjector with a
 * ViewModelProvider.Factory. The Builder requires a CroppingModule and an SDKUIComponent, and
 * creates default factory and dispatchers modules when they are not set. CroppingComponentImpl
 * wires every provider once, inside initialize, during construction. On each inject call a new
 * factory is built over a one-entry map. That map links CroppingViewModel to a provider that
 * combines the memoized host view model and configuration, the scanner and quality analyzer
 * factories taken from the SDKUIComponent, and the dispatchers.
 */
package io.gallero.sdk.ui_v2.di.components;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.documentqualityanalyzer.IDocumentQualityAnalyzerFactory;
import io.gallero.sdk.documentscanner.IDocumentScannerFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector_MembersInjector;
import io.gallero.sdk.ui_v2.di.modules.CroppingModule;
import io.gallero.sdk.ui_v2.di.modules.CroppingModule_ProvideBaseViewModel$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.CroppingModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.CroppingModule_ProvideCroppingViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration;
import io.gallero.sdk.ui_v2.document.screen.CroppingHostViewModel;
import io.gallero.sdk.ui_v2.document.screen.crop.CroppingViewModel;

import java.util.Collections;
import java.util.Map;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class DaggerCroppingComponent {
  private DaggerCroppingComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  // Setters reject null at once through checkNotNull, so a field stays null only when its setter
  // was never called. A second call to the same setter replaces the earlier value.
  public static final class Builder {
    private CroppingModule croppingModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private DispatchersModule dispatchersModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder croppingModule(CroppingModule croppingModule) {
      this.croppingModule = Preconditions.checkNotNull(croppingModule);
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
     * Throws IllegalStateException if croppingModule or sDKUIComponent is missing. croppingModule
     * is checked first, so when both are missing the error names CroppingModule. Default modules
     * are written back into the builder, so calling build() again hands the same module objects to
     * a second component.
     */
    public CroppingComponent build() {
      Preconditions.checkBuilderRequirement(croppingModule, CroppingModule.class);
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (dispatchersModule == null) {
        this.dispatchersModule = new DispatchersModule();
      }
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new CroppingComponentImpl(croppingModule, viewModelFactoryModule, dispatchersModule, sDKUIComponent);
    }
  }

  private static final class CroppingComponentImpl implements CroppingComponent {
    private final CroppingComponentImpl croppingComponentImpl = this;

    /**
     * Both of these are wrapped in DoubleCheck in initialize, so the host view model and the
     * configuration are created once per component and reused by every CroppingViewModel it
     * provides.
     */
    Provider<CroppingHostViewModel> provideBaseViewModel$rtu_ui_v2_bundle_releaseProvider;

    Provider<CroppingConfiguration> provideConfiguration$rtu_ui_v2_bundle_releaseProvider;

    /**
     * These two forward to the SDKUIComponent on every get() and cache nothing, so the parent
     * decides whether the instances are shared.
     */
    Provider<IDocumentScannerFactory> documentScannerFactoryProvider;

    Provider<IDocumentQualityAnalyzerFactory> documentQualityAnalyzerFactoryProvider;

    /**
     * Not memoized: each get() calls the dispatchers module again.
     */
    Provider<IDispatchersProvider> provideBarcodeCameraViewModelProvider;

    /**
     * Not wrapped in DoubleCheck, so each get() calls the module's provider method again instead
     * of returning a cached value.
     */
    Provider<ViewModel> provideCroppingViewModelProvider;

    private final ViewModelFactoryModule viewModelFactoryModule;

    CroppingComponentImpl(CroppingModule croppingModuleParam,
        ViewModelFactoryModule viewModelFactoryModuleParam, DispatchersModule dispatchersModuleParam,
        SDKUIComponent sDKUIComponentParam) {
      // Only this module is kept, because viewModelProviderFactory needs it after construction.
      // The other modules are used only inside initialize.
      this.viewModelFactoryModule = viewModelFactoryModuleParam;
      initialize(croppingModuleParam, viewModelFactoryModuleParam, dispatchersModuleParam, sDKUIComponentParam);
    }

    @SuppressWarnings("unchecked")
    Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
        ) {
      // With a single key, a factory built here serves CroppingViewModel and nothing else. The raw
      // cast lets the dagger Provider<ViewModel> field be stored as the map's
      // javax.inject.Provider value.
      return Collections.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>singletonMap(CroppingViewModel.class, ((Provider) provideCroppingViewModelProvider));
    }

    ViewModelProvider.Factory viewModelProviderFactory() {
      // A new factory is bound on every injection, but all of them share the same providers, so
      // the memoized host view model and configuration stay common.
      return ViewModelFactoryModule_BindViewModelFactoryFactory.bindViewModelFactory(viewModelFactoryModule, mapOfClassOfAndProviderOfViewModel());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final CroppingModule croppingModuleParam,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final DispatchersModule dispatchersModuleParam, final SDKUIComponent sDKUIComponentParam) {
      // These assignments must come before the one at the end, because that factory receives these
      // provider fields as arguments and would otherwise capture null.
      this.provideBaseViewModel$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(CroppingModule_ProvideBaseViewModel$rtu_ui_v2_bundle_releaseFactory.create(croppingModuleParam));
      this.provideConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(CroppingModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory.create(croppingModuleParam));
      // A null returned by the parent fails with a NullPointerException only when get() is called,
      // that is, when a CroppingViewModel is created, not when the component is built.
      this.documentScannerFactoryProvider = new DocumentScannerFactoryProvider(sDKUIComponentParam);
      this.documentQualityAnalyzerFactoryProvider = new DocumentQualityAnalyzerFactoryProvider(sDKUIComponentParam);
      this.provideBarcodeCameraViewModelProvider = DispatchersModule_ProvideBarcodeCameraViewModelFactory.create(dispatchersModuleParam);
      this.provideCroppingViewModelProvider = CroppingModule_ProvideCroppingViewModelFactory.create(croppingModuleParam, provideBaseViewModel$rtu_ui_v2_bundle_releaseProvider, provideConfiguration$rtu_ui_v2_bundle_releaseProvider, documentScannerFactoryProvider, documentQualityAnalyzerFactoryProvider, provideBarcodeCameraViewModelProvider);
    }

    @Override
    public void inject(ViewModelInjector viewModelInjector) {
      injectViewModelInjector(viewModelInjector);
    }

    private ViewModelInjector injectViewModelInjector(ViewModelInjector instance) {
      // The factory argument is evaluated before the member is set, so any failure while building
      // it leaves the injector untouched.
      ViewModelInjector_MembersInjector.injectFactory(instance, viewModelProviderFactory());
      return instance;
    }

    private static final class DocumentScannerFactoryProvider implements Provider<IDocumentScannerFactory> {
      private final SDKUIComponent sDKUIComponent;

      DocumentScannerFactoryProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public IDocumentScannerFactory get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.documentScannerFactory());
      }
    }

    private static final class DocumentQualityAnalyzerFactoryProvider implements Provider<IDocumentQualityAnalyzerFactory> {
      private final SDKUIComponent sDKUIComponent;

      DocumentQualityAnalyzerFactoryProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public IDocumentQualityAnalyzerFactory get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.documentQualityAnalyzerFactory());
      }
    }
  }
}

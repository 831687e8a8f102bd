/*
 * Wires the text-pattern camera screen's view model from TextPatternModule, DispatchersModule,
 * ViewModelFactoryModule and a parent SDKUIComponent. The Builder collects these parts, and
 * build() creates TextPatternCameraComponentImpl, whose constructor runs initialize once. The
 * screen configuration is cached per component. The scanner factory and Context are read from the
 * parent on each get. The dispatchers come from DispatchersModule. inject() fills a
 * ViewModelInjector with a factory whose map has a single key, BaseTextPatternViewModel.class.
 */
package io.gallero.sdk.ui_v2.di.components;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.textpattern.ITextPatternScannerFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector_MembersInjector;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.TextPatternModule;
import io.gallero.sdk.ui_v2.di.modules.TextPatternModule_ProvideTextPatternScannerConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.TextPatternModule_ProvideTextPatternViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration;
import io.gallero.sdk.ui_v2.textpattern.screen.BaseTextPatternViewModel;

import java.util.Collections;
import java.util.Map;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class DaggerTextPatternCameraComponent {
  // Not instantiable, so builder() is the only entry point.
  private DaggerTextPatternCameraComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  private static final class TextPatternCameraComponentImpl implements TextPatternCameraComponent {
    private final TextPatternCameraComponentImpl textPatternCameraComponentImpl = this;

    private final ViewModelFactoryModule viewModelFactoryModule;

    /**
     * The provider fields are package-private, set once in initialize, and null before the
     * constructor finishes.
     */
    Provider<TextPatternScannerScreenConfiguration> provideTextPatternScannerConfiguration$rtu_ui_v2_bundle_releaseProvider;

    Provider<ITextPatternScannerFactory> textPatternScannerFactoryProvider;

    /**
     * Holds the IDispatchersProvider from DispatchersModule, whatever its name suggests.
     */
    Provider<IDispatchersProvider> provideBarcodeCameraViewModelProvider;

    Provider<Context> provideContextProvider;

    Provider<ViewModel> provideTextPatternViewModelProvider;

    /**
     * The factory module is kept in a field because viewModelProviderFactory uses it each time
     * inject runs.
     */
    TextPatternCameraComponentImpl(TextPatternModule textPatternModuleParam,
        ViewModelFactoryModule viewModelFactoryModuleParam, DispatchersModule dispatchersModuleParam,
        SDKUIComponent sDKUIComponentParam) {
      this.viewModelFactoryModule = viewModelFactoryModuleParam;
      initialize(textPatternModuleParam, viewModelFactoryModuleParam, dispatchersModuleParam, sDKUIComponentParam);

    }

    /**
     * The map always has a single entry, mapping BaseTextPatternViewModel.class to the view model
     * provider, and it is built fresh on each call. The raw cast adapts the
     * dagger.internal.Provider field to the javax.inject.Provider value type.
     */
    @SuppressWarnings("unchecked")
    Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
        ) {
      return Collections.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>singletonMap(BaseTextPatternViewModel.class, (javax.inject.Provider) provideTextPatternViewModelProvider);
    }

    /**
     * Returns a new factory per call, but every factory shares the same provider fields, so the
     * cached configuration is common to all of them.
     */
    ViewModelProvider.Factory viewModelProviderFactory() {
      return ViewModelFactoryModule_BindViewModelFactoryFactory.bindViewModelFactory(viewModelFactoryModule, mapOfClassOfAndProviderOfViewModel());
    }

    /**
     * The four dependency providers are assigned before provideTextPatternViewModelProvider, since
     * create is given those provider objects directly.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final TextPatternModule textPatternModuleParam,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final DispatchersModule dispatchersModuleParam,
        final SDKUIComponent sDKUIComponentParam) {
      // DoubleCheck makes the module build the screen configuration at most once per component;
      // later gets return the same instance.
      this.provideTextPatternScannerConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(TextPatternModule_ProvideTextPatternScannerConfiguration$rtu_ui_v2_bundle_releaseFactory.create(textPatternModuleParam));
      // Not cached; the parent component is asked on every get.
      this.textPatternScannerFactoryProvider = new TextPatternScannerFactoryProvider(sDKUIComponentParam);
      // Without DoubleCheck, DispatchersModule is consulted on each get.
      this.provideBarcodeCameraViewModelProvider = DispatchersModule_ProvideBarcodeCameraViewModelFactory.create(dispatchersModuleParam);
      this.provideContextProvider = new ProvideContextProvider(sDKUIComponentParam);
      // This component adds no caching to the view model provider, so reuse across requests
      // depends only on the TextPatternModule factory.
      this.provideTextPatternViewModelProvider = TextPatternModule_ProvideTextPatternViewModelFactory.create(textPatternModuleParam, provideTextPatternScannerConfiguration$rtu_ui_v2_bundle_releaseProvider, textPatternScannerFactoryProvider, provideBarcodeCameraViewModelProvider, provideContextProvider);
    }

    @Override
    public void inject(ViewModelInjector viewModelInjector) {
      injectViewModelInjector(viewModelInjector);
    }

    /**
     * Fills the factory member and hands back the same instance.
     */
    private ViewModelInjector injectViewModelInjector(ViewModelInjector instance) {
      ViewModelInjector_MembersInjector.injectFactory(instance, viewModelProviderFactory());
      return instance;
    }

    /**
     * Adapts the parent's textPatternScannerFactory() into a Provider; a null from the parent
     * throws a NullPointerException on each get.
     */
    private static final class TextPatternScannerFactoryProvider implements Provider<ITextPatternScannerFactory> {
      private final SDKUIComponent sDKUIComponent;

      TextPatternScannerFactoryProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public ITextPatternScannerFactory get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.textPatternScannerFactory());
      }
    }

    /**
     * Same adapter for the parent's Context, null-checked on every get.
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

  // The setters reject null at once through checkNotNull, and a repeated call overwrites the
  // earlier value.
  public static final class Builder {
    private TextPatternModule textPatternModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private DispatchersModule dispatchersModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder textPatternModule(TextPatternModule textPatternModule) {
      this.textPatternModule = Preconditions.checkNotNull(textPatternModule);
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
     * textPatternModule and sDKUIComponent must be set, or an IllegalStateException is thrown. The
     * two other modules fall back to new instances that stay in the builder, so a second build
     * reuses them. Each call returns a separate component.
     */
    public TextPatternCameraComponent build() {
      Preconditions.checkBuilderRequirement(textPatternModule, TextPatternModule.class);
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (dispatchersModule == null) {
        this.dispatchersModule = new DispatchersModule();
      }
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new TextPatternCameraComponentImpl(textPatternModule, viewModelFactoryModule, dispatchersModule, sDKUIComponent);
    }
  }
}

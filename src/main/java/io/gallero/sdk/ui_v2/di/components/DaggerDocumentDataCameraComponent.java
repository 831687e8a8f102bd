/*
 * Wires the single document data extractor view model for one component instance. The Builder
 * gathers DocumentDataModule, optional factory and dispatcher modules and the parent
 * SDKUIComponent, and build() passes them to DocumentDataCameraComponentImpl, which sets up all
 * providers in initialize(). inject gives a ViewModelInjector a ViewModelProvider.Factory whose
 * map has one entry, keyed by BaseDocumentDataExtractorViewModel. The extractor and native
 * configurations are cached per component, while the extractor factory and context are fetched
 * from the parent on each get().
 */
package io.gallero.sdk.ui_v2.di.components;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.documentdata.IDocumentDataExtractorFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector_MembersInjector;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentDataModule;
import io.gallero.sdk.ui_v2.di.modules.DocumentDataModule_ProvideDataExtractorViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentDataModule_ProvideExtractorConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentDataModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorNativeConfiguration;
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration;
import io.gallero.sdk.ui_v2.documentdata.screen.BaseDocumentDataExtractorViewModel;

import java.util.Collections;
import java.util.Map;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerDocumentDataCameraComponent {
  private DaggerDocumentDataCameraComponent() {
  }

  // Each call returns an independent Builder with all fields unset.
  public static Builder builder() {
    return new Builder();
  }

  // Setters throw NullPointerException on null at the call site, so a bad argument fails before
  // build() rather than later during injection.
  public static final class Builder {
    private DocumentDataModule documentDataModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private DispatchersModule dispatchersModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder documentDataModule(DocumentDataModule documentDataModule) {
      this.documentDataModule = Preconditions.checkNotNull(documentDataModule);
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
     * DocumentDataModule and SDKUIComponent must be set, or checkBuilderRequirement throws
     * IllegalStateException naming the first missing class. ViewModelFactoryModule and
     * DispatchersModule default to new instances, which are written back into the builder and
     * reused by a later build().
     */
    public DocumentDataCameraComponent build() {
      Preconditions.checkBuilderRequirement(documentDataModule, DocumentDataModule.class);
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (dispatchersModule == null) {
        this.dispatchersModule = new DispatchersModule();
      }
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new DocumentDataCameraComponentImpl(documentDataModule, viewModelFactoryModule, dispatchersModule, sDKUIComponent);
    }
  }

  // Keeps viewModelFactoryModule because each injection builds a new factory from it. The
  // remaining modules are used only while initialize() runs.
  private static final class DocumentDataCameraComponentImpl implements DocumentDataCameraComponent {
    private final ViewModelFactoryModule viewModelFactoryModule;

    private final DocumentDataCameraComponentImpl documentDataCameraComponentImpl = this;

    Provider<DocumentDataExtractorScreenConfiguration> provideExtractorConfiguration$rtu_ui_v2_bundle_releaseProvider;

    Provider<DocumentDataExtractorNativeConfiguration> provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider;

    Provider<IDocumentDataExtractorFactory> documentDataExtractorFactoryProvider;

    Provider<IDispatchersProvider> provideBarcodeCameraViewModelProvider;

    Provider<Context> provideContextProvider;

    Provider<ViewModel> provideDataExtractorViewModelProvider;

    DocumentDataCameraComponentImpl(DocumentDataModule documentDataModuleParam,
        ViewModelFactoryModule viewModelFactoryModuleParam,
        DispatchersModule dispatchersModuleParam, SDKUIComponent sDKUIComponentParam) {
      this.viewModelFactoryModule = viewModelFactoryModuleParam;

      initialize(documentDataModuleParam, viewModelFactoryModuleParam, dispatchersModuleParam, sDKUIComponentParam);

    }

    /**
     * Returns an immutable map with exactly one key. A request for a subclass or any other
     * ViewModel class finds no provider in this map.
     */
    Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
        ) {
      return Collections.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>singletonMap(BaseDocumentDataExtractorViewModel.class, provideDataExtractorViewModelProvider);
    }

    /**
     * Rebuilt per call, yet every factory shares the same provider fields and therefore the same
     * cached configurations.
     */
    ViewModelProvider.Factory viewModelProviderFactory() {
      return ViewModelFactoryModule_BindViewModelFactoryFactory.bindViewModelFactory(viewModelFactoryModule, mapOfClassOfAndProviderOfViewModel());
    }

    /**
     * Providers are assigned before the view model provider that consumes them, because create()
     * captures the field values at that moment. Reordering 375 above 370 would hand it null
     * providers.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final DocumentDataModule documentDataModuleParam,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final DispatchersModule dispatchersModuleParam, final SDKUIComponent sDKUIComponentParam) {
      // DoubleCheck makes the module run once, so every extractor view model built by this
      // component shares one screen configuration and one native configuration.
      this.provideExtractorConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(DocumentDataModule_ProvideExtractorConfiguration$rtu_ui_v2_bundle_releaseFactory.create(documentDataModuleParam));
      this.provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(DocumentDataModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory.create(documentDataModuleParam));
      this.documentDataExtractorFactoryProvider = new DocumentDataExtractorFactoryProvider(sDKUIComponentParam);
      // Unwrapped, so the component keeps no copy and each get() goes back to DispatchersModule.
      this.provideBarcodeCameraViewModelProvider = DispatchersModule_ProvideBarcodeCameraViewModelFactory.create(dispatchersModuleParam);
      this.provideContextProvider = new ProvideContextProvider(sDKUIComponentParam);
      // Not cached by the component: each get() builds a new extractor view model from the five
      // providers. Reuse across configuration changes depends on the ViewModelProvider that calls
      // the factory.
      this.provideDataExtractorViewModelProvider = DocumentDataModule_ProvideDataExtractorViewModelFactory.create(documentDataModuleParam, provideExtractorConfiguration$rtu_ui_v2_bundle_releaseProvider, provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider, documentDataExtractorFactoryProvider, provideBarcodeCameraViewModelProvider, provideContextProvider);
    }

    /**
     * Sets the injector's factory through the members injector, and ignores the returned instance.
     */
    @Override
    public void inject(ViewModelInjector viewModelInjector) {
      injectViewModelInjector(viewModelInjector);
    }

    private ViewModelInjector injectViewModelInjector(ViewModelInjector instance) {
      ViewModelInjector_MembersInjector.injectFactory(instance, viewModelProviderFactory());
      return instance;
    }

    /**
     * Delegates to the parent on every get(). A null result throws NullPointerException from
     * checkNotNullFromComponent, so the view model never receives a null extractor factory.
     */
    private static final class DocumentDataExtractorFactoryProvider implements Provider<IDocumentDataExtractorFactory> {
      private final SDKUIComponent sDKUIComponent;

      DocumentDataExtractorFactoryProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public IDocumentDataExtractorFactory get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.documentDataExtractorFactory());
      }
    }

    /**
     * Holds its own reference to the parent and reads provideContext() on each get(), with the
     * same null check as the extractor factory wrapper.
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
}

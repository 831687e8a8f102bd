/*
 * Wires the view models of the document scanning screens for one component instance. The Builder
 * collects modules and the parent SDKUIComponent, and build() hands them to
 * DocumentCameraComponentImpl, whose constructor creates every provider once in initialize(). Each
 * call to inject gives a ViewModelInjector a ViewModelProvider.Factory backed by a map from five
 * view model classes to their providers. The host view model, scanning flow and arguments bundle
 * are cached per component instance, so every screen view model built through one component
 * receives the same three objects. The wrappers around SDKUIComponent cache nothing and ask the
 * parent on every get().
 */
package io.gallero.sdk.ui_v2.di.components;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.analytics.IGalleroAnalyticsTracker;
import io.gallero.sdk.documentqualityanalyzer.IDocumentQualityAnalyzerFactory;
import io.gallero.sdk.documentscanner.IDocumentScannerFactory;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector_MembersInjector;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentModule;
import io.gallero.sdk.ui_v2.di.modules.DocumentModule_ProvideAcknowledgementViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentModule_ProvideArgumentsBundle$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentModule_ProvideBaseDocumentViewModel$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentModule_ProvideCroppingViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentModule_ProvideDocumentScanningCameraViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentModule_ProvideDocumentScanningFlow$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentModule_ProvideReorderViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentModule_ProvideReviewViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow;
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel;
import io.gallero.sdk.ui_v2.document.screen.acknowledgement.AcknowledgementViewModel;
import io.gallero.sdk.ui_v2.document.screen.camera.DocumentCameraViewModel;
import io.gallero.sdk.ui_v2.document.screen.crop.CroppingViewModel;
import io.gallero.sdk.ui_v2.document.screen.reorder.ReorderViewModel;
import io.gallero.sdk.ui_v2.document.screen.review.ReviewViewModel;

import java.util.Map;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerDocumentCameraComponent {
  private DaggerDocumentCameraComponent() {
  }

  // Each call returns a fresh Builder, so modules set on one builder never leak into another.
  public static Builder builder() {
    return new Builder();
  }

  // Every setter rejects null at once with a NullPointerException from checkNotNull. A setter may
  // be called again before build(), and the last value wins.
  public static final class Builder {
    private DocumentModule documentModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private DispatchersModule dispatchersModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder documentModule(DocumentModule documentModule) {
      this.documentModule = Preconditions.checkNotNull(documentModule);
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
     * DocumentModule and SDKUIComponent are required, and a missing one makes
     * checkBuilderRequirement throw IllegalStateException naming that class. DocumentModule is
     * checked first, so with both missing the error names DocumentModule. The other two modules
     * fall back to no-arg instances.
     */
    public DocumentCameraComponent build() {
      Preconditions.checkBuilderRequirement(documentModule, DocumentModule.class);
      // The default is stored back into the builder field, so a second build() on the same builder
      // reuses this module instance instead of creating another.
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (dispatchersModule == null) {
        this.dispatchersModule = new DispatchersModule();
      }
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new DocumentCameraComponentImpl(documentModule, viewModelFactoryModule, dispatchersModule, sDKUIComponent);
    }
  }

  // Only viewModelFactoryModule is kept as a field, because viewModelProviderFactory() needs it on
  // every call. The other modules reach the component only through the factories created in
  // initialize().
  private static final class DocumentCameraComponentImpl implements DocumentCameraComponent {
    private final ViewModelFactoryModule viewModelFactoryModule;

    private final DocumentCameraComponentImpl documentCameraComponentImpl = this;

    Provider<DocumentScannerHostViewModel> provideBaseDocumentViewModel$rtu_ui_v2_bundle_releaseProvider;

    Provider<DocumentScanningFlow> provideDocumentScanningFlow$rtu_ui_v2_bundle_releaseProvider;

    Provider<IDocumentScannerFactory> documentScannerFactoryProvider;

    Provider<IDocumentQualityAnalyzerFactory> documentQualityAnalyzerFactoryProvider;

    Provider<IDispatchersProvider> provideBarcodeCameraViewModelProvider;

    Provider<IGalleroAnalyticsTracker> analyticsTrackerProvider;

    Provider<Context> provideContextProvider;

    Provider<Bundle> provideArgumentsBundle$rtu_ui_v2_bundle_releaseProvider;

    Provider<ViewModel> provideDocumentScanningCameraViewModelProvider;

    Provider<ViewModel> provideAcknowledgementViewModelProvider;

    Provider<ViewModel> provideReorderViewModelProvider;

    Provider<ViewModel> provideCroppingViewModelProvider;

    Provider<FileIOProcessor> fileIOProcessorProvider;

    Provider<ViewModel> provideReviewViewModelProvider;

    DocumentCameraComponentImpl(DocumentModule documentModuleParam,
        ViewModelFactoryModule viewModelFactoryModuleParam,
        DispatchersModule dispatchersModuleParam, SDKUIComponent sDKUIComponentParam) {
      this.viewModelFactoryModule = viewModelFactoryModuleParam;

      initialize(documentModuleParam, viewModelFactoryModuleParam, dispatchersModuleParam, sDKUIComponentParam);

    }

    /**
     * Builds a new unmodifiable map with five entries on every call. Keys are the exact classes
     * the factory is asked for. DocumentScannerHostViewModel has no entry, so it reaches the
     * screens only as an injected dependency.
     */
    Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
        ) {
      return MapBuilder.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>newMapBuilder(5).put(DocumentCameraViewModel.class, provideDocumentScanningCameraViewModelProvider).put(AcknowledgementViewModel.class, provideAcknowledgementViewModelProvider).put(ReorderViewModel.class, provideReorderViewModelProvider).put(CroppingViewModel.class, provideCroppingViewModelProvider).put(ReviewViewModel.class, provideReviewViewModelProvider).build();
    }

    /**
     * A new factory and map are made per call, but they wrap the same provider fields, so cached
     * objects stay shared across factories.
     */
    ViewModelProvider.Factory viewModelProviderFactory() {
      return ViewModelFactoryModule_BindViewModelFactoryFactory.bindViewModelFactory(viewModelFactoryModule, mapOfClassOfAndProviderOfViewModel());
    }

    /**
     * Order matters: each create() receives the current value of a provider field, so every shared
     * provider must be assigned before the view model providers that take it. Moving the
     * assignment at 162 above 154 would pass null for the host view model provider.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final DocumentModule documentModuleParam,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final DispatchersModule dispatchersModuleParam, final SDKUIComponent sDKUIComponentParam) {
      // DoubleCheck calls the module once on the first get() and returns that same object
      // afterwards. For example, the camera view model and the review view model both receive one
      // DocumentScannerHostViewModel.
      this.provideBaseDocumentViewModel$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(DocumentModule_ProvideBaseDocumentViewModel$rtu_ui_v2_bundle_releaseFactory.create(documentModuleParam));
      // Cached like the host view model, so every screen reads one DocumentScanningFlow per
      // component.
      this.provideDocumentScanningFlow$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(DocumentModule_ProvideDocumentScanningFlow$rtu_ui_v2_bundle_releaseFactory.create(documentModuleParam));
      // The two factory wrappers and the analytics and context wrappers built next hold only the
      // parent reference and resolve their value lazily on get().
      this.documentScannerFactoryProvider = new DocumentScannerFactoryProvider(sDKUIComponentParam);
      this.documentQualityAnalyzerFactoryProvider = new DocumentQualityAnalyzerFactoryProvider(sDKUIComponentParam);
      // Not wrapped in DoubleCheck, so the component keeps no copy and each get() goes back to
      // DispatchersModule.
      this.provideBarcodeCameraViewModelProvider = DispatchersModule_ProvideBarcodeCameraViewModelFactory.create(dispatchersModuleParam);
      this.analyticsTrackerProvider = new AnalyticsTrackerProvider(sDKUIComponentParam);
      this.provideContextProvider = new ProvideContextProvider(sDKUIComponentParam);
      // The arguments bundle is cached as well, giving every screen that takes it the same Bundle
      // instance.
      this.provideArgumentsBundle$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(DocumentModule_ProvideArgumentsBundle$rtu_ui_v2_bundle_releaseFactory.create(documentModuleParam));
      // Not cached: each get() asks DocumentModule to build a camera view model from the nine
      // providers. Keeping one instance per screen is left to the ViewModelProvider that uses the
      // factory.
      this.provideDocumentScanningCameraViewModelProvider = DocumentModule_ProvideDocumentScanningCameraViewModelFactory.create(documentModuleParam, provideBaseDocumentViewModel$rtu_ui_v2_bundle_releaseProvider, provideDocumentScanningFlow$rtu_ui_v2_bundle_releaseProvider, documentScannerFactoryProvider, documentQualityAnalyzerFactoryProvider, provideBarcodeCameraViewModelProvider, analyticsTrackerProvider, provideContextProvider, provideArgumentsBundle$rtu_ui_v2_bundle_releaseProvider);
      this.provideAcknowledgementViewModelProvider = DocumentModule_ProvideAcknowledgementViewModelFactory.create(documentModuleParam, provideBaseDocumentViewModel$rtu_ui_v2_bundle_releaseProvider, provideDocumentScanningFlow$rtu_ui_v2_bundle_releaseProvider, provideBarcodeCameraViewModelProvider, analyticsTrackerProvider, provideArgumentsBundle$rtu_ui_v2_bundle_releaseProvider);
      this.provideReorderViewModelProvider = DocumentModule_ProvideReorderViewModelFactory.create(documentModuleParam, provideBaseDocumentViewModel$rtu_ui_v2_bundle_releaseProvider, provideDocumentScanningFlow$rtu_ui_v2_bundle_releaseProvider, provideBarcodeCameraViewModelProvider);
      this.provideCroppingViewModelProvider = DocumentModule_ProvideCroppingViewModelFactory.create(documentModuleParam, provideBaseDocumentViewModel$rtu_ui_v2_bundle_releaseProvider, provideDocumentScanningFlow$rtu_ui_v2_bundle_releaseProvider, documentScannerFactoryProvider, documentQualityAnalyzerFactoryProvider, provideBarcodeCameraViewModelProvider, provideArgumentsBundle$rtu_ui_v2_bundle_releaseProvider);
      // FileIOProcessor is needed only by the review view model, which is why its wrapper is
      // created just before that provider.
      this.fileIOProcessorProvider = new FileIOProcessorProvider(sDKUIComponentParam);
      this.provideReviewViewModelProvider = DocumentModule_ProvideReviewViewModelFactory.create(documentModuleParam, provideBaseDocumentViewModel$rtu_ui_v2_bundle_releaseProvider, provideDocumentScanningFlow$rtu_ui_v2_bundle_releaseProvider, provideBarcodeCameraViewModelProvider, fileIOProcessorProvider, provideArgumentsBundle$rtu_ui_v2_bundle_releaseProvider);
    }

    /**
     * Installs a freshly built ViewModelProvider.Factory into the injector. The instance returned
     * by injectViewModelInjector is not used here.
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
     * Each get() calls the parent component method anew. A null result makes
     * checkNotNullFromComponent throw NullPointerException instead of passing null into a view
     * model.
     */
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

    /**
     * Same pattern as the scanner factory wrapper, so a null analyzer factory from the parent
     * fails here on get().
     */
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

    /**
     * Analytics tracker is fetched from the parent on each get(), and only the camera and
     * acknowledgement view models take it.
     */
    private static final class AnalyticsTrackerProvider implements Provider<IGalleroAnalyticsTracker> {
      private final SDKUIComponent sDKUIComponent;

      AnalyticsTrackerProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public IGalleroAnalyticsTracker get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.analyticsTracker());
      }
    }

    /**
     * Supplies the parent's Context on each get(), and only the camera view model provider
     * receives it.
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

    /**
     * Review view model file access comes from the parent, fetched afresh on every get().
     */
    private static final class FileIOProcessorProvider implements Provider<FileIOProcessor> {
      private final SDKUIComponent sDKUIComponent;

      FileIOProcessorProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public FileIOProcessor get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.fileIOProcessor());
      }
    }
  }
}

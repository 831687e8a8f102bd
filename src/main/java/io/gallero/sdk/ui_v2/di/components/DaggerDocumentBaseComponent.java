/*
 * Builds the dependency graph for the document scanning host screen and serves two injection
 * targets. A ViewModelInjector receives a ViewModelProvider.Factory, and a
 * GalleroImageFetcherFactoryInjector receives a Coil Fetcher.Factory for GalleroImageUri. The
 * Builder requires a DocumentBaseModule and an SDKUIComponent and creates defaults for the other
 * three modules. DocumentBaseComponentImpl wires its providers once, in initialize. The scanning
 * flow and native configuration are memoized, while document storage, page file storage, file I/O,
 * the API and the repository are fetched from the SDKUIComponent each time they are asked for. The
 * view model map holds only DocumentScannerHostViewModel.
 */
package io.gallero.sdk.ui_v2.di.components;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import coil.fetch.Fetcher;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.docprocessing.DocumentApi;
import io.gallero.sdk.docprocessing.DocumentRepository;
import io.gallero.sdk.persistence.document.DocumentStorage;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.page.PageFileStorage;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.common.utils.GalleroImageFetcherFactoryInjector;
import io.gallero.sdk.ui_v2.common.utils.GalleroImageFetcherFactoryInjector_MembersInjector;
import io.gallero.sdk.ui_v2.common.utils.GalleroImageUri;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector_MembersInjector;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentBaseModule;
import io.gallero.sdk.ui_v2.di.modules.DocumentBaseModule_ProvideDocumentScanningBaseViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentBaseModule_ProvideDocumentScanningFlow$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentBaseModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.ImageFetcherFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ImageFetcherFactoryModule_BindImageFetcherFactoryFactory;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration;
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow;
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel;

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
public final class DaggerDocumentBaseComponent {
  private DaggerDocumentBaseComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  // Setters reject null at once, a repeated setter call replaces the earlier value, and nothing is
  // checked as required until build().
  public static final class Builder {
    private DocumentBaseModule documentBaseModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private ImageFetcherFactoryModule imageFetcherFactoryModule;

    private DispatchersModule dispatchersModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder documentBaseModule(DocumentBaseModule documentBaseModule) {
      this.documentBaseModule = Preconditions.checkNotNull(documentBaseModule);
      return this;
    }

    public Builder viewModelFactoryModule(ViewModelFactoryModule viewModelFactoryModule) {
      this.viewModelFactoryModule = Preconditions.checkNotNull(viewModelFactoryModule);
      return this;
    }

    public Builder imageFetcherFactoryModule(ImageFetcherFactoryModule imageFetcherFactoryModule) {
      this.imageFetcherFactoryModule = Preconditions.checkNotNull(imageFetcherFactoryModule);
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
     * documentBaseModule is checked before sDKUIComponent, so when both are unset the
     * IllegalStateException names DocumentBaseModule. Defaults for the three optional modules are
     * stored back into the builder, so a second build() shares those same module objects.
     */
    public DocumentBaseComponent build() {
      Preconditions.checkBuilderRequirement(documentBaseModule, DocumentBaseModule.class);
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (imageFetcherFactoryModule == null) {
        this.imageFetcherFactoryModule = new ImageFetcherFactoryModule();
      }
      if (dispatchersModule == null) {
        this.dispatchersModule = new DispatchersModule();
      }
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new DocumentBaseComponentImpl(documentBaseModule, viewModelFactoryModule, imageFetcherFactoryModule, dispatchersModule, sDKUIComponent);
    }
  }

  // Only initialize assigns the provider fields, and it runs during construction, so both inject
  // methods always see a fully wired graph.
  private static final class DocumentBaseComponentImpl implements DocumentBaseComponent {
    private final DocumentBaseComponentImpl documentBaseComponentImpl = this;

    private final ViewModelFactoryModule viewModelFactoryModule;

    /**
     * Kept because every GalleroImageFetcherFactoryInjector injection binds through it. The
     * document base and dispatchers modules are needed only inside initialize.
     */
    private final ImageFetcherFactoryModule imageFetcherFactoryModule;

    /**
     * Kept as a field because fetcherFactoryOfGalleroImageUri reads fileIOProcessor from it
     * directly rather than through fileIOProcessorProvider.
     */
    private final SDKUIComponent sDKUIComponent;

    /**
     * Memoized with DoubleCheck, so every DocumentScannerHostViewModel this component provides
     * sees the same flow and native configuration objects.
     */
    Provider<DocumentScanningFlow> provideDocumentScanningFlow$rtu_ui_v2_bundle_releaseProvider;

    Provider<DocumentNativeConfiguration> provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider;

    /**
     * Not memoized: each get() calls the dispatchers module again.
     */
    Provider<IDispatchersProvider> provideBarcodeCameraViewModelProvider;

    /**
     * These five forward to the SDKUIComponent on every get() and cache nothing. A null from the
     * parent fails with a NullPointerException only when that value is first requested.
     */
    Provider<DocumentStorage> documentStorageProvider;

    Provider<PageFileStorage> pageFileStorageProvider;

    Provider<FileIOProcessor> fileIOProcessorProvider;

    Provider<DocumentApi> documentApiProvider;

    Provider<DocumentRepository> documentRepositoryProvider;

    /**
     * Built by DocumentBaseModule from the eight providers above and stored under
     * DocumentScannerHostViewModel.class in the view model map.
     */
    Provider<ViewModel> provideDocumentScanningBaseViewModelProvider;

    DocumentBaseComponentImpl(DocumentBaseModule documentBaseModuleParam,
        ViewModelFactoryModule viewModelFactoryModuleParam,
        ImageFetcherFactoryModule imageFetcherFactoryModuleParam,
        DispatchersModule dispatchersModuleParam, SDKUIComponent sDKUIComponentParam) {
      // Two of these fields are read after construction, by the view model and fetcher factory
      // methods. initialize itself works only from its parameters.
      this.viewModelFactoryModule = viewModelFactoryModuleParam;
      this.imageFetcherFactoryModule = imageFetcherFactoryModuleParam;
      this.sDKUIComponent = sDKUIComponentParam;
      initialize(documentBaseModuleParam, viewModelFactoryModuleParam, imageFetcherFactoryModuleParam, dispatchersModuleParam, sDKUIComponentParam);
    }

    @SuppressWarnings("unchecked")
    Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
        ) {
      // With a single key, a factory built here can serve DocumentScannerHostViewModel. What it
      // does for any other class is decided by the factory that ViewModelFactoryModule binds.
      return Collections.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>singletonMap(DocumentScannerHostViewModel.class, ((Provider) provideDocumentScanningBaseViewModelProvider));
    }

    ViewModelProvider.Factory viewModelProviderFactory() {
      // A new factory is bound on every injection, but all of them share the same provider fields,
      // so the memoized flow and configuration stay common across injectors.
      return ViewModelFactoryModule_BindViewModelFactoryFactory.bindViewModelFactory(viewModelFactoryModule, mapOfClassOfAndProviderOfViewModel());
    }

    /**
     * fileIOProcessor is fetched and null-checked on every call. If the parent returns null, a
     * NullPointerException is thrown while injecting GalleroImageFetcherFactoryInjector, not at
     * component build time.
     */
    Fetcher.Factory<GalleroImageUri> fetcherFactoryOfGalleroImageUri() {
      return ImageFetcherFactoryModule_BindImageFetcherFactoryFactory.bindImageFetcherFactory(imageFetcherFactoryModule, Preconditions.checkNotNullFromComponent(sDKUIComponent.fileIOProcessor()));
    }

    @SuppressWarnings("unchecked")
    private void initialize(final DocumentBaseModule documentBaseModuleParam,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final ImageFetcherFactoryModule imageFetcherFactoryModuleParam,
        final DispatchersModule dispatchersModuleParam, final SDKUIComponent sDKUIComponentParam) {
      // Assignment order matters: the view model factory at the end takes these provider fields as
      // arguments, so each one must be set before it or a null would be captured.
      this.provideDocumentScanningFlow$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(DocumentBaseModule_ProvideDocumentScanningFlow$rtu_ui_v2_bundle_releaseFactory.create(documentBaseModuleParam));
      this.provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(DocumentBaseModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory.create(documentBaseModuleParam));
      this.provideBarcodeCameraViewModelProvider = DispatchersModule_ProvideBarcodeCameraViewModelFactory.create(dispatchersModuleParam);
      // All five wrappers hold the same parent reference, and none adds caching of its own.
      this.documentStorageProvider = new DocumentStorageProvider(sDKUIComponentParam);
      this.pageFileStorageProvider = new PageFileStorageProvider(sDKUIComponentParam);
      this.fileIOProcessorProvider = new FileIOProcessorProvider(sDKUIComponentParam);
      this.documentApiProvider = new DocumentApiProvider(sDKUIComponentParam);
      this.documentRepositoryProvider = new DocumentRepositoryProvider(sDKUIComponentParam);
      // Arguments follow the order of the module factory's create parameters. Each provider has a
      // distinct type argument, so a swapped pair fails to compile.
      this.provideDocumentScanningBaseViewModelProvider = DocumentBaseModule_ProvideDocumentScanningBaseViewModelFactory.create(documentBaseModuleParam, provideDocumentScanningFlow$rtu_ui_v2_bundle_releaseProvider, provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider, provideBarcodeCameraViewModelProvider, documentStorageProvider, pageFileStorageProvider, fileIOProcessorProvider, documentApiProvider, documentRepositoryProvider);
    }

    @Override
    public void inject(ViewModelInjector viewModelInjector) {
      injectViewModelInjector(viewModelInjector);
    }

    @Override
    public void inject(GalleroImageFetcherFactoryInjector galleroImageFetcherFactoryInjector) {
      injectGalleroImageFetcherFactoryInjector(galleroImageFetcherFactoryInjector);
    }

    private ViewModelInjector injectViewModelInjector(ViewModelInjector instance) {
      ViewModelInjector_MembersInjector.injectFactory(instance, viewModelProviderFactory());
      return instance;
    }

    private GalleroImageFetcherFactoryInjector injectGalleroImageFetcherFactoryInjector(
        GalleroImageFetcherFactoryInjector instance) {
      // fetcherFactoryOfGalleroImageUri runs before the member is set, so a failed null check
      // leaves the injector's factory field unchanged.
      GalleroImageFetcherFactoryInjector_MembersInjector.injectImageFetcherFactory(instance, fetcherFactoryOfGalleroImageUri());
      return instance;
    }

    /**
     * This class and the four after it differ only in which SDKUIComponent accessor they call, and
     * each one checks the result for null on every get().
     */
    private static final class DocumentStorageProvider implements Provider<DocumentStorage> {
      private final SDKUIComponent sDKUIComponent;

      DocumentStorageProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public DocumentStorage get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.documentStorage());
      }
    }

    private static final class PageFileStorageProvider implements Provider<PageFileStorage> {
      private final SDKUIComponent sDKUIComponent;

      PageFileStorageProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public PageFileStorage get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.pageFileStorage());
      }
    }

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

    private static final class DocumentApiProvider implements Provider<DocumentApi> {
      private final SDKUIComponent sDKUIComponent;

      DocumentApiProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public DocumentApi get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.documentApi());
      }
    }

    private static final class DocumentRepositoryProvider implements Provider<DocumentRepository> {
      private final SDKUIComponent sDKUIComponent;

      DocumentRepositoryProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public DocumentRepository get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.documentRepository());
      }
    }
  }
}

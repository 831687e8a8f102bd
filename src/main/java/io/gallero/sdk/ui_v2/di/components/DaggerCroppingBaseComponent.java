/*
 * Builds the object graph for the document cropping screen and serves two kinds of injection
 * targets. The Builder requires CroppingBaseModule and the parent SDKUIComponent, and defaults the
 * view-model-factory, image-fetcher and dispatchers modules. CroppingBaseComponentImpl wires its
 * providers once in initialize. The cropping configuration is cached per component, and five
 * storage and document services are fetched from the parent on each request. ViewModelInjector
 * receives a ViewModelProvider.Factory whose one-entry map sends CroppingHostViewModel to a
 * provider combining all of these. GalleroImageFetcherFactoryInjector receives a Coil
 * Fetcher.Factory for GalleroImageUri built from the image-fetcher module and the parent's
 * FileIOProcessor.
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
import io.gallero.sdk.ui_v2.di.modules.CroppingBaseModule;
import io.gallero.sdk.ui_v2.di.modules.CroppingBaseModule_ProvideCroppingBaseViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.CroppingBaseModule_ProvideCroppingConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.ImageFetcherFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ImageFetcherFactoryModule_BindImageFetcherFactoryFactory;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration;
import io.gallero.sdk.ui_v2.document.screen.CroppingHostViewModel;

import java.util.Collections;
import java.util.Map;

public final class DaggerCroppingBaseComponent {
  private DaggerCroppingBaseComponent() {
  }

  /**
   * Each Builder is independent. Calling build() on separate builders yields components with
   * separate cached cropping configurations.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private CroppingBaseModule croppingBaseModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private ImageFetcherFactoryModule imageFetcherFactoryModule;

    private DispatchersModule dispatchersModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder croppingBaseModule(CroppingBaseModule croppingBaseModule) {
      this.croppingBaseModule = Preconditions.checkNotNull(croppingBaseModule);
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

    public CroppingBaseComponent build() {
      // Required inputs are checked in the order module first, then parent. A missing one throws
      // an IllegalStateException naming its class, and no component is created.
      Preconditions.checkBuilderRequirement(croppingBaseModule, CroppingBaseModule.class);
      // The three optional modules are created here only when the caller did not set them.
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
      return new CroppingBaseComponentImpl(croppingBaseModule, viewModelFactoryModule, imageFetcherFactoryModule, dispatchersModule, sDKUIComponent);
    }
  }

  /**
   * The five adapters below share one pattern. Each get() calls the matching parent getter anew,
   * with no caching, and a null return fails with a NullPointerException from
   * checkNotNullFromComponent.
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

  private static final class CroppingBaseComponentImpl implements CroppingBaseComponent {
    private final CroppingBaseComponentImpl croppingBaseComponentImpl = this;

    /**
     * Set in initialize to a DoubleCheck wrapper, so CroppingBaseModule's configuration method
     * runs at most once per component.
     */
    Provider<CroppingConfiguration> provideCroppingConfiguration$rtu_ui_v2_bundle_releaseProvider;

    Provider<DocumentStorage> documentStorageProvider;

    Provider<DocumentApi> documentApiProvider;

    Provider<DocumentRepository> documentRepositoryProvider;

    Provider<PageFileStorage> pageFileStorageProvider;

    Provider<FileIOProcessor> fileIOProcessorProvider;

    /**
     * Not memoized: each get() asks CroppingBaseModule for a new CroppingHostViewModel-keyed
     * instance.
     */
    Provider<ViewModel> provideCroppingBaseViewModelProvider;

    Provider<IDispatchersProvider> provideBarcodeCameraViewModelProvider;

    private final ViewModelFactoryModule viewModelFactoryModule;

    /**
     * Kept as a field because fetcherFactoryOfGalleroImageUri uses it on each image-fetcher
     * injection.
     */
    private final ImageFetcherFactoryModule imageFetcherFactoryModule;

    private final SDKUIComponent sDKUIComponent;

    CroppingBaseComponentImpl(CroppingBaseModule croppingBaseModule,
        ViewModelFactoryModule viewModelFactoryModuleParam,
        ImageFetcherFactoryModule imageFetcherFactoryModuleParam,
        DispatchersModule dispatchersModuleParam, SDKUIComponent sDKUIComponentParam) {
      this.viewModelFactoryModule = viewModelFactoryModuleParam;
      this.imageFetcherFactoryModule = imageFetcherFactoryModuleParam;
      // Kept as a field only because fetcherFactoryOfGalleroImageUri needs the parent after
      // construction; the dispatchers module is used only during initialize and is not stored.
      this.sDKUIComponent = sDKUIComponentParam;
      initialize(croppingBaseModule, viewModelFactoryModuleParam, imageFetcherFactoryModuleParam, dispatchersModuleParam, sDKUIComponentParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final CroppingBaseModule croppingBaseModule,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final ImageFetcherFactoryModule imageFetcherFactoryModuleParam,
        final DispatchersModule dispatchersModuleParam, final SDKUIComponent sDKUIComponent) {
      // Memoizing makes every view model from this component share one CroppingConfiguration
      // instance.
      this.provideCroppingConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(CroppingBaseModule_ProvideCroppingConfiguration$rtu_ui_v2_bundle_releaseFactory.create(croppingBaseModule));
      // The dispatchers provider is created fresh per request. Only the configuration above is
      // cached.
      this.provideBarcodeCameraViewModelProvider = DispatchersModule_ProvideBarcodeCameraViewModelFactory.create(dispatchersModuleParam);
      // The five parent-backed providers must all exist before the view model provider below
      // captures them.
      this.documentStorageProvider = new DocumentStorageProvider(sDKUIComponent);
      this.documentApiProvider = new DocumentApiProvider(sDKUIComponent);
      this.documentRepositoryProvider = new DocumentRepositoryProvider(sDKUIComponent);
      this.pageFileStorageProvider = new PageFileStorageProvider(sDKUIComponent);
      this.fileIOProcessorProvider = new FileIOProcessorProvider(sDKUIComponent);
      // Argument order must match the factory's parameter list: configuration, dispatchers,
      // document storage, document API, repository, page storage, file IO. Each field is read now,
      // so moving this line above any assignment would pass a null provider.
      this.provideCroppingBaseViewModelProvider = CroppingBaseModule_ProvideCroppingBaseViewModelFactory.create(croppingBaseModule, provideCroppingConfiguration$rtu_ui_v2_bundle_releaseProvider, provideBarcodeCameraViewModelProvider, documentStorageProvider, documentApiProvider, documentRepositoryProvider, pageFileStorageProvider, fileIOProcessorProvider);
    }

    @Override
    public void inject(ViewModelInjector fragment) {
      injectViewModelInjector(fragment);
    }

    @Override
    public void inject(GalleroImageFetcherFactoryInjector activity) {
      // Injects only the image fetcher factory. A GalleroImageFetcherFactoryInjector gets no
      // view-model factory from this method.
      injectGalleroImageFetcherFactoryInjector(activity);
    }

    private GalleroImageFetcherFactoryInjector injectGalleroImageFetcherFactoryInjector(
        GalleroImageFetcherFactoryInjector instance) {
      // A new Fetcher.Factory is built on every injection; nothing is cached between calls.
      GalleroImageFetcherFactoryInjector_MembersInjector.injectImageFetcherFactory(instance, fetcherFactoryOfGalleroImageUri());
      return instance;
    }

    private ViewModelInjector injectViewModelInjector(ViewModelInjector instance) {
      ViewModelInjector_MembersInjector.injectFactory(instance, viewModelProviderFactory());
      return instance;
    }

    Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
        ) {
      // The single immutable entry means CroppingHostViewModel.class is the only key this
      // component can resolve.
      return Collections.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>singletonMap(CroppingHostViewModel.class, provideCroppingBaseViewModelProvider);
    }

    ViewModelProvider.Factory viewModelProviderFactory() {
      // Called once per view-model injection, so each injector gets its own factory object over
      // the same shared providers.
      return ViewModelFactoryModule_BindViewModelFactoryFactory.bindViewModelFactory(viewModelFactoryModule, mapOfClassOfAndProviderOfViewModel());
    }

    Fetcher.Factory<GalleroImageUri> fetcherFactoryOfGalleroImageUri() {
      // Reads FileIOProcessor straight from the parent instead of through fileIOProcessorProvider.
      // It applies the same null check, so a null from the parent fails this injection with a
      // NullPointerException.
      return ImageFetcherFactoryModule_BindImageFetcherFactoryFactory.bindImageFetcherFactory(imageFetcherFactoryModule, Preconditions.checkNotNullFromComponent(sDKUIComponent.fileIOProcessor()));
    }
  }
}

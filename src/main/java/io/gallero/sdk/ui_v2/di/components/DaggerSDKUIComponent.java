/*
 * Exposes an SdkComponent as an SDKUIComponent. Every accessor forwards to one SdkComponent method
 * and throws a NullPointerException if that method returns null. SDKUIComponentImpl keeps no state
 * apart from the wrapped component and caches nothing, so each call reaches SdkComponent again.
 * The camera components in this package read their scanner factories and Context through these
 * accessors.
 */
package io.gallero.sdk.ui_v2.di.components;

import android.app.Application;
import android.content.Context;

import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.analytics.IGalleroAnalyticsTracker;
import io.gallero.sdk.barcode.IBarcodeScannerFactory;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.check.ICheckScannerFactory;
import io.gallero.sdk.creditcard.ICreditCardScannerFactory;
import io.gallero.sdk.di.SdkComponent;
import io.gallero.sdk.docprocessing.DocumentApi;
import io.gallero.sdk.docprocessing.DocumentRepository;
import io.gallero.sdk.documentdata.IDocumentDataExtractorFactory;
import io.gallero.sdk.documentqualityanalyzer.IDocumentQualityAnalyzerFactory;
import io.gallero.sdk.documentscanner.IDocumentScannerFactory;
import io.gallero.sdk.mc.IMcScannerFactory;
import io.gallero.sdk.mrz.IMrzScannerFactory;
import io.gallero.sdk.persistence.BarcodeFileStorage;
import io.gallero.sdk.persistence.cleanup.Cleaner;
import io.gallero.sdk.persistence.document.DocumentStorage;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor;
import io.gallero.sdk.persistence.page.PageFileStorage;
import io.gallero.sdk.persistence.page.PageStorageSettings;
import io.gallero.sdk.textpattern.ITextPatternScannerFactory;
import io.gallero.sdk.vin.IVinScannerFactory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class DaggerSDKUIComponent {
  // Not instantiable; use builder().
  private DaggerSDKUIComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  // The only state is the wrapped SdkComponent, so two components built on the same SdkComponent
  // return whatever that SdkComponent returns.
  private static final class SDKUIComponentImpl implements SDKUIComponent {
    private final SdkComponent sdkComponent;

    private final SDKUIComponentImpl sDKUIComponentImpl = this;

    SDKUIComponentImpl(SdkComponent sdkComponentParam) {
      this.sdkComponent = sdkComponentParam;
    }

    @Override
    public SapManager sapManager() {
      // checkNotNullFromComponent turns a null from SdkComponent into an immediate
      // NullPointerException here, rather than a failure later at the caller; every accessor below
      // follows this pattern.
      return Preconditions.checkNotNullFromComponent(sdkComponent.sapManager());
    }

    @Override
    public PageStorageSettings pageStorageSettings() {
      // Accessor names need not match the SdkComponent method names; here pageStorageSettings
      // forwards to providePageStorageSettings.
      return Preconditions.checkNotNullFromComponent(sdkComponent.providePageStorageSettings());
    }

    @Override
    public PageFileStorage pageFileStorage() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.providePageFileStorage());
    }

    @Override
    public DocumentStorage documentStorage() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.provideDocumentStorage());
    }

    @Override
    public BarcodeFileStorage barcodeFileStorage() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.provideBarcodeFileStorage());
    }

    @Override
    public FileIOProcessor fileIOProcessor() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.provideFileIOProcessor());
    }

    @Override
    public ImageFileIOProcessor imageFileIOProcessor() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.provideImageFileIOProcessor());
    }

    @Override
    public DocumentApi documentApi() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.provideDocumentApi());
    }

    @Override
    public DocumentRepository documentRepository() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.provideDocumentRepository());
    }

    @Override
    public IGalleroAnalyticsTracker analyticsTracker() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.provideAnalyticsTracker());
    }

    @Override
    public IDocumentScannerFactory documentScannerFactory() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.documentScannerFactory());
    }

    @Override
    public IBarcodeScannerFactory barcodeScannerFactory() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.barcodeScannerFactory());
    }

    @Override
    public IMrzScannerFactory mrzScannerFactory() {
      // DaggerMrzCameraComponent's MrzScannerFactoryProvider calls this on every get, so each MRZ
      // view model request reaches SdkComponent.
      return Preconditions.checkNotNullFromComponent(sdkComponent.mrzScannerFactory());
    }

    @Override
    public ITextPatternScannerFactory textPatternScannerFactory() {
      // Read the same way by DaggerTextPatternCameraComponent's TextPatternScannerFactoryProvider
      // on each get.
      return Preconditions.checkNotNullFromComponent(sdkComponent.textPatternScannerFactory());
    }

    @Override
    public IVinScannerFactory vinScannerFactory() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.vinScannerFactory());
    }

    @Override
    public IMcScannerFactory mcScannerFactory() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.mcScannerFactory());
    }

    @Override
    public ICheckScannerFactory checkScannerFactory() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.checkScannerFactory());
    }

    @Override
    public ICreditCardScannerFactory creditCardScannerFactory() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.creditCardScannerFactory());
    }

    @Override
    public IDocumentQualityAnalyzerFactory documentQualityAnalyzerFactory() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.documentQualityAnalyzerFactory());
    }

    @Override
    public IDocumentDataExtractorFactory documentDataExtractorFactory() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.documentDataExtractorFactory());
    }

    @Override
    public Cleaner provideCleaner() {
      // The interface method is provideCleaner, but it forwards to cleaner().
      return Preconditions.checkNotNullFromComponent(sdkComponent.cleaner());
    }

    @Override
    public BlobManager blobManager() {
      // Forwards to the SdkComponent method blobManger, whose name differs from this accessor's.
      return Preconditions.checkNotNullFromComponent(sdkComponent.blobManger());
    }

    @Override
    public Context provideContext() {
      // Both camera components get their Context through this method, via their own
      // ProvideContextProvider.
      return Preconditions.checkNotNullFromComponent(sdkComponent.provideContext());
    }

    @Override
    public Application provideApplication() {
      return Preconditions.checkNotNullFromComponent(sdkComponent.provideApplication());
    }
  }

  // Holds only the SdkComponent; the setter rejects null immediately with a NullPointerException.
  public static final class Builder {
    private SdkComponent sdkComponent;

    private Builder() {
    }

    public Builder sdkComponent(SdkComponent sdkComponent) {
      this.sdkComponent = Preconditions.checkNotNull(sdkComponent);
      return this;
    }

    /**
     * Throws an IllegalStateException when no SdkComponent was set. Each call wraps the same
     * SdkComponent in a new SDKUIComponentImpl.
     */
    public SDKUIComponent build() {
      Preconditions.checkBuilderRequirement(sdkComponent, SdkComponent.class);
      return new SDKUIComponentImpl(sdkComponent);
    }
  }
}

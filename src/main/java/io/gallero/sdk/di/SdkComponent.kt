/*
 * Declares the Dagger component for the SDK, built from the Android, SDK and storage modules,
 * whose methods expose the scanner factories, managers, processors and storage objects to the rest
 * of the SDK. Dagger generates the implementation, and because AndroidModule and SdkStorageModule
 * take constructor arguments, their instances must be supplied when building it. Every @Singleton
 * binding lives as long as the built component, so two components yield two separate sets of
 * storages and processors.
 */
package io.gallero.sdk.di

import android.app.Application
import android.content.Context

import dagger.Component

import io.gallero.sap.SapManager
import io.gallero.sdk.analytics.IGalleroAnalyticsManager
import io.gallero.sdk.analytics.IGalleroAnalyticsTracker
import io.gallero.sdk.barcode.IBarcodeDocumentParserFactory
import io.gallero.sdk.barcode.IBarcodeScannerFactory
import io.gallero.sdk.blob.BlobFactory
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.check.ICheckScannerFactory
import io.gallero.sdk.creditcard.ICreditCardScannerFactory
import io.gallero.sdk.docprocessing.DocumentApi
import io.gallero.sdk.docprocessing.DocumentRepository
import io.gallero.sdk.docprocessing.PdfPagesExtractor
import io.gallero.sdk.docprocessing.legacy.DraftPageProcessor
import io.gallero.sdk.docprocessing.legacy.PageProcessor
import io.gallero.sdk.documentdata.IDocumentDataExtractorFactory
import io.gallero.sdk.documentqualityanalyzer.IDocumentQualityAnalyzerFactory
import io.gallero.sdk.documentscanner.IDocumentScannerFactory
import io.gallero.sdk.mc.IMcScannerFactory
import io.gallero.sdk.mrz.IMrzScannerFactory
import io.gallero.sdk.ocr.OcrEngineManager
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.pdfgeneration.IPdfGeneratorFactory
import io.gallero.sdk.persistence.BarcodeFileStorage
import io.gallero.sdk.persistence.cleanup.Cleaner
import io.gallero.sdk.persistence.document.DocumentStorage
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import io.gallero.sdk.persistence.page.DocumentPageStorage
import io.gallero.sdk.persistence.page.PageStorageSettings
import io.gallero.sdk.persistence.page.legacy.LegacyPageStorage
import io.gallero.sdk.persistence.page.legacy.PageFileStorage
import io.gallero.sdk.persistence.page.legacy.PageStorageProcessor
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageFileStorage
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageStorage
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageStorageProcessor
import io.gallero.sdk.textpattern.ITextPatternScannerFactory
import io.gallero.sdk.tiff.TiffGeneratorManager
import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.vin.IVinScannerFactory

import javax.inject.Singleton

@Singleton
@Component(modules = [AndroidModule::class, GalleroSdkModule::class, SdkStorageModule::class])
internal interface SdkComponent {

    fun mrzScannerFactory(): IMrzScannerFactory

    fun mcScannerFactory(): IMcScannerFactory

    fun barcodeScannerFactory(): IBarcodeScannerFactory

    fun barcodeDocumentParserFactory(): IBarcodeDocumentParserFactory

    fun documentScannerFactory(): IDocumentScannerFactory

    fun checkScannerFactory(): ICheckScannerFactory

    fun creditCardScannerFactory(): ICreditCardScannerFactory

    fun pdfGeneratorFactory(): IPdfGeneratorFactory

    fun documentDataExtractorFactory(): IDocumentDataExtractorFactory

    fun textPatternScannerFactory(): ITextPatternScannerFactory

    fun vinScannerFactory(): IVinScannerFactory

    fun documentQualityAnalyzerFactory(): IDocumentQualityAnalyzerFactory

    fun sapManager(): SapManager

    fun blobFactory(): BlobFactory

    fun blobManger(): BlobManager

    fun tiffGeneratorManager(): TiffGeneratorManager

    /**
     * Dagger must find a binding for exactly Set<ResultRepository<Any>>, type argument included,
     * among the three modules.
     */
    fun resultRepositories(): Set<ResultRepository<Any>>

    fun provideAnalyticsTracker(): IGalleroAnalyticsTracker

    fun provideAnalyticsManager(): IGalleroAnalyticsManager

    fun pageProcessor(): PageProcessor

    fun draftPageProcessor(): DraftPageProcessor

    fun pdfImagesExtractor(): PdfImagesExtractor

    fun pdfPagesExtractor(): PdfPagesExtractor

    /**
     * Returns the Application from AndroidModule, the same object as provideApplication.
     */
    fun provideContext(): Context

    fun provideApplication(): Application

    fun provideBarcodeFileStorage(): BarcodeFileStorage

    /**
     * SdkStorageModule returns the FileIOProcessor instance for this type, so this and
     * provideFileIOProcessor give one shared object.
     */
    fun provideImageFileIOProcessor(): ImageFileIOProcessor

    fun provideFileIOProcessor(): FileIOProcessor

    fun provideDocumentApi(): DocumentApi

    fun provideDocumentRepository(): DocumentRepository

    fun provideLegacyPageStorage(): LegacyPageStorage

    /**
     * Built from the draft processor, the draft storage chosen by the custom files path, and the
     * shared FileIOProcessor, so drafts use the same plain or encrypted file I/O as pages.
     */
    fun provideDraftPageFileStorage(): DraftPageFileStorage

    fun provideDraftPageStorageProcessor(): DraftPageStorageProcessor

    /**
     * Uses the settings stored through SdkStorageModule.setPageStorageSettings, or a default build
     * when none was set.
     */
    fun providePageStorageSettings(): PageStorageSettings

    fun provideDraftPageStorage(): DraftPageStorage

    /**
     * The legacy PageFileStorage; the one from providePageFileStorage is a different class with
     * the same simple name, hence its qualified type.
     */
    fun provideLegacyPageFileStorage(): PageFileStorage

    fun providePageStorageProcessor(): PageStorageProcessor

    fun providePageFileStorage(): io.gallero.sdk.persistence.page.PageFileStorage

    fun provideDocumentPageStorage(): DocumentPageStorage

    /**
     * Custom or internal document storage, picked by whether a custom SDK files path was given to
     * SdkStorageModule.
     */
    fun provideDocumentStorage(): DocumentStorage

    fun cleaner(): Cleaner

    fun ocrEngineManager(): OcrEngineManager
}

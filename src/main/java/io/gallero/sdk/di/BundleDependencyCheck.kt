package io.gallero.sdk.di

import io.gallero.sdk.exceptions.base.GradleDependencyException

/**
 * The feature bundles the DI module checks before it builds a feature's factory. A bundle counts
 * as present when its anchor class, the feature's factory or engine in io.gallero.sdk, is on the
 * class path; without it the factory is refused with a [GradleDependencyException] naming the
 * bundle.
 */
internal enum class BundleDependencyCheck(
    override val assetModuleAnchorClassName: String
) : RequiredDependency {
    CHECK("check.CheckScannerFactory"),
    COMMON_OCR("ocr.OcrEngineManager"),
    CREDIT_CARD("creditcard.CreditCardScannerFactory"),
    DOCUMENT_DATA("documentdata.DocumentDataExtractorFactory"),
    DQA("documentqualityanalyzer.DocumentQualityAnalyzerFactory"),
    DOCUMENT_SCANNER("documentscanner.DocumentScannerFactory"),
    MC("mc.McScannerFactory"),
    MRZ("mrz.MrzScannerFactory"),
    PDFIUM_PAGES("pdf.PdfiumPdfPagesExtractor"),
    TEXT_PATTERN("textpattern.TextPatternScannerFactory");

    override val exceptionFactory: () -> GradleDependencyException = {
        GradleDependencyException(
            "The $name bundle of the Gallero SDK is missing: " +
                "$assetModuleAnchorClassPackageName.$assetModuleAnchorClassName is not on the class path"
        )
    }
}

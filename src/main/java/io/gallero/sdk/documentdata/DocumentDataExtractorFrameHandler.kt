/*
 * Runs a DocumentDataExtractor on camera preview frames and passes each outcome to a set of
 * registered result handlers. Before each extraction, handleFrame maps every accepted document
 * type in the common configuration to a licensed feature. It stops early if a type is unknown or
 * its feature is not licensed, and reports an unlicensed feature to the handlers as an
 * InvalidLicenseError. Handlers can be added or removed under the set's own lock, which is
 * separate from the instance lock held by handleFrame. attach reuses a handler of this class
 * already on the camera view or creates one, then registers it.
 */
package io.gallero.sdk.documentdata

import io.gallero.common.Result
import io.gallero.sap.SapManager
import io.gallero.sdk.camera.BaseResultHandler
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.documentdata.entity.RootDocumentType
import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider

class DocumentDataExtractorFrameHandler(
    private val documentDataExtractor: DocumentDataExtractor
) : FrameHandler() {
    abstract class DocumentDataExtractorResultHandler : ResultHandler

    /**
     * Every method that touches this set synchronizes on the set itself; because it is a set,
     * adding the same handler twice has no effect.
     */
    private val resultHandlers = mutableSetOf<ResultHandler>()

    private val sapManager: SapManager = SapSingleton.getInstance()
    private val logger: Logger = LoggerProvider.getLogger()

    override val frameCroppingMode: FrameHandler.FrameCroppingMode =
        FrameHandler.FrameCroppingMode.SquareToFrameCropping

    /**
     * Calls every handler with the same result and returns true if at least one of them reported
     * it as handled.
     */
    private fun notifyHandlers(
        result: Result<DocumentDataExtractionResult>,
        frame: Frame
    ): Boolean = processResult {
        var handled = false
        synchronized(resultHandlers) {
            // Iterates over a copy, so a handler that adds or removes handlers during its call
            // does not disturb the loop.
            for (handler in resultHandlers.toList()) {
                // This is a non-short-circuit or, so later handlers are still called after an
                // earlier one returns true.
                handled = handled or handler.handle(result, frame)
            }
        }
        handled
    }

    fun addResultHandler(resultHandler: ResultHandler) = synchronized(resultHandlers) {
        resultHandlers.add(resultHandler)
    }

    fun removeResultHandler(resultHandler: ResultHandler) = synchronized(resultHandlers) {
        resultHandlers.remove(resultHandler)
    }

    fun clearResultHandlers() = synchronized(resultHandlers) {
        resultHandlers.clear()
    }

    /**
     * Locks on the instance, so frames are handled one at a time even if they are delivered from
     * several threads.
     */
    @Synchronized
    override fun handleFrame(previewFrame: Frame): Boolean {
        logger.logMethod()

        val config = documentDataExtractor.copyCurrentConfiguration()

        // check license
        val commonConfig =
            config.configurations.firstOrNull { it is DocumentDataExtractorCommonConfiguration } as? DocumentDataExtractorCommonConfiguration
        // If there is no common configuration, or it has no accepted types, the license loop is
        // skipped and extraction runs without a check.
        commonConfig?.acceptedDocumentTypes?.forEach { documentType ->
            val feature = when {
                DocumentTypeMatcher.matches(
                    RootDocumentType.DeIdCardFront,
                    documentType
                ) -> Feature.ID_CARD_SCANNER
                DocumentTypeMatcher.matches(
                    RootDocumentType.DeIdCardBack,
                    documentType
                ) -> Feature.ID_CARD_SCANNER
                DocumentTypeMatcher.matches(
                    RootDocumentType.DePassport,
                    documentType
                ) -> Feature.ID_CARD_SCANNER
                // Both sides of the European driver license need DRIVER_LICENSE_SCANNER.
                DocumentTypeMatcher.matches(
                    RootDocumentType.EuropeanDriverLicenseFront,
                    documentType
                ) -> Feature.DRIVER_LICENSE_SCANNER
                DocumentTypeMatcher.matches(
                    RootDocumentType.EuropeanDriverLicenseBack,
                    documentType
                ) -> Feature.DRIVER_LICENSE_SCANNER
                DocumentTypeMatcher.matches(
                    RootDocumentType.DeResidencePermitFront,
                    documentType
                ) -> Feature.ID_CARD_SCANNER
                DocumentTypeMatcher.matches(
                    RootDocumentType.DeResidencePermitBack,
                    documentType
                ) -> Feature.ID_CARD_SCANNER
                // The European and the German health insurance cards both map to EHIC_SCANNER.
                DocumentTypeMatcher.matches(
                    RootDocumentType.EuropeanHealthInsuranceCard,
                    documentType
                ) -> Feature.EHIC_SCANNER
                DocumentTypeMatcher.matches(
                    RootDocumentType.DeHealthInsuranceCardFront,
                    documentType
                ) -> Feature.EHIC_SCANNER
                DocumentTypeMatcher.matches(
                    RootDocumentType.BrIdCardFront,
                    documentType
                ) -> Feature.ID_CARD_SCANNER
                DocumentTypeMatcher.matches(
                    RootDocumentType.BrIdCardBack,
                    documentType
                ) -> Feature.ID_CARD_SCANNER
                DocumentTypeMatcher.matches(
                    RootDocumentType.BrIdCardFrontPhotoOnly,
                    documentType
                ) -> Feature.ID_CARD_SCANNER
                DocumentTypeMatcher.matches(
                    RootDocumentType.CnEntryAndExitPermitFront,
                    documentType
                ) -> Feature.ID_CARD_SCANNER
                DocumentTypeMatcher.matches(
                    RootDocumentType.CnEntryAndExitPermitBack,
                    documentType
                ) -> Feature.ID_CARD_SCANNER
                DocumentTypeMatcher.matches(
                    RootDocumentType.CnPermanentResidentCardFront,
                    documentType
                ) -> Feature.ID_CARD_SCANNER
                DocumentTypeMatcher.matches(
                    RootDocumentType.HkIdentityCardFront,
                    documentType
                ) -> Feature.ID_CARD_SCANNER
                DocumentTypeMatcher.matches(
                    RootDocumentType.TwEntryAndExitPermit,
                    documentType
                ) -> Feature.ID_CARD_SCANNER
                DocumentTypeMatcher.matches(
                    RootDocumentType.MoIdentityCardFront,
                    documentType
                ) -> Feature.ID_CARD_SCANNER
                DocumentTypeMatcher.matches(
                    RootDocumentType.MoIdentityCardBack,
                    documentType
                ) -> Feature.ID_CARD_SCANNER
                DocumentTypeMatcher.matches(
                    RootDocumentType.MRZ,
                    documentType
                ) -> Feature.MRZ_SCANNER
                // The parsed German address falls under ID_CARD_SCANNER. A type matching no branch
                // makes handleFrame return false, because forEach is inline, without notifying
                // handlers or running the extractor.
                DocumentTypeMatcher.matches(
                    RootDocumentType.ParsedDeAddress,
                    documentType
                ) -> Feature.ID_CARD_SCANNER
                else -> return false
            }

            if (!sapManager.checkLicenseStatus(feature)) {
                // The value returned by notifyHandlers is not used, so handleFrame returns false
                // whatever the handlers report.
                notifyHandlers(Result.InvalidLicenseError(), previewFrame)
                return false
            }
        }


        // Reached only when every accepted type passed its license check, or when no check
        // applied.
        val result = documentDataExtractor.run(previewFrame.frame)

        return notifyHandlers(result, previewFrame)
    }

    companion object {
        /**
         * The extractor argument is used only when a new handler is created; an already attached
         * handler keeps its own extractor. addFrameHandler is called in both cases.
         */
        @JvmStatic
        fun attach(
            cameraView: IGalleroCameraView,
            documentDataExtractor: DocumentDataExtractor
        ): DocumentDataExtractorFrameHandler {
            val result = cameraView.getAttachedFrameHandler(DocumentDataExtractorFrameHandler::class.java)
                ?: DocumentDataExtractorFrameHandler(documentDataExtractor)
            cameraView.addFrameHandler(result)
            return result
        }
    }

    /**
     * Because this is a fun interface, a handler can be given as a lambda that returns whether it
     * handled the result.
     */
    fun interface ResultHandler : BaseResultHandler<DocumentDataExtractionResult>
}

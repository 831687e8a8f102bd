/*
 * Backs the acknowledgement screen for one captured page. It looks up the page from the screen
 * arguments, compares its quality with the configured minimum, and turns retake or accept clicks
 * into an analytics event followed by a call on the scan session. Clicks pass through onUiAction
 * into a shared flow that the init block collects with throttling. Construction throws if the page
 * id argument or its page is missing.
 */
package io.gallero.sdk.ui_v2.document.screen.acknowledgement

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.gallero.sdk.analytics.AnalyticsEventFactory
import io.gallero.sdk.analytics.IGalleroAnalyticsTracker
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.documentqualityanalyzer.DocumentQuality
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.utils.throttleFirst
import io.gallero.sdk.ui_v2.document.configuration.AcknowledgementScreenConfiguration
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class AcknowledgementViewModel(
    private val analyticsTracker: IGalleroAnalyticsTracker,
    val config: AcknowledgementScreenConfiguration,
    val bottomBarBackground: GalleroColor,
    val topBarBackground: GalleroColor,
    private val scanSession: IAcknowledgementViewModel,
    private val dispatcher: CoroutineContext,
    arguments: Bundle,
) : ViewModel() {
    /**
     * The screen must be opened with "pageIdArg" set, otherwise construction throws
     * IllegalArgumentException.
     */
    private val pageId: String =
        arguments.getString("pageIdArg")
            ?: throw IllegalArgumentException("No `pageId` was passed for screen!")

    val page: Page =
        scanSession.document.pageWithId(pageId)
            ?: throw IllegalArgumentException("Page with $pageId not found!")

    private val documentQuality: DocumentQuality? = page.documentQuality

    /**
     * A page with no quality value is never counted as good; otherwise DocumentQuality's ordering
     * is compared against config.minimumQuality.
     */
    val isGoodQuality: Boolean =
        documentQuality?.let { it >= config.minimumQuality } ?: false
    /**
     * True only when the page is not good and the bad-image hint is configured visible; for
     * example, a null quality with a visible hint gives true.
     */
    val showBadQualityHint =
        when (!isGoodQuality && config.badImageHint.visible) {
            true -> true
            false -> false
        }

    /**
     * The flow has no replay or buffer, so emit suspends until the collector started in init takes
     * the action.
     */
    private val uiActions: MutableSharedFlow<AcknowledgeUiAction> = MutableSharedFlow()

    init {
        // Ignore repeated clicks arriving within 300 ms of the first one.
        uiActions
            .throttleFirst(300L)
            .onEach {
                when (it) {
                    AcknowledgeUiAction.RetakeClick -> onRetakeClick()
                    AcknowledgeUiAction.AcceptClick -> onAcceptClick()
                }
            }.launchIn(viewModelScope)
    }

    companion object {
        const val STATUS_DOCUMENT_NOT_DETECTED = "DOCUMENT_NOT_DETECTED"
    }

    fun onUiAction(action: AcknowledgeUiAction) {
        viewModelScope.launch {
            uiActions.emit(action)
        }
    }

    private suspend fun onRetakeClick() {
        val retakeImage = AnalyticsEventFactory.retakeImage
        // The event value is the quality's name, or STATUS_DOCUMENT_NOT_DETECTED when the page has
        // none.
        retakeImage.values = listOf(documentQuality?.name ?: STATUS_DOCUMENT_NOT_DETECTED)
        analyticsTracker.registerEvent(retakeImage)
        scanSession.acknowledgementRetakePage(pageId)
    }

    private suspend fun onAcceptClick() {
        val proceedWithImage = AnalyticsEventFactory.proceedWithImage
        // The value rule matches retake, and the event is registered before the session is told to
        // keep the page.
        proceedWithImage.values = listOf(documentQuality?.name ?: STATUS_DOCUMENT_NOT_DETECTED)
        analyticsTracker.registerEvent(proceedWithImage)
        scanSession.acknowledgementUseCurrentPage(pageId)
    }
}

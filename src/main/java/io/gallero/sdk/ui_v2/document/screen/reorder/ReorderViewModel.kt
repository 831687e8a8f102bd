package io.gallero.sdk.ui_v2.document.screen.reorder

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.document.configuration.ReorderPagesScreenConfiguration
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** One page as the reorder grid shows it: its id and the uri of its preview image. */
data class ReorderedPage(val id: String, val imageUrl: Uri)

/**
 * The reorder screen's logic: the document's pages in the order the user drags them into. The
 * document itself changes only on [confirm], so leaving the screen by back keeps the old order.
 */
class ReorderViewModel(
    configuration: ReorderPagesScreenConfiguration,
    bottomBarBackgroundColor: GalleroColor,
    topBarBackgroundColor: GalleroColor,
    private val session: IReorderViewModel,
    private val backgroundDispatcher: CoroutineContext,
) : ViewModel() {
    val config: ReorderPagesScreenConfiguration = configuration
    val bottomBarBackground: GalleroColor = bottomBarBackgroundColor
    val topBarBackground: GalleroColor = topBarBackgroundColor

    private val _pages = MutableStateFlow(
        session.document.pages.map { ReorderedPage(it.uuid, it.documentPreviewFileUri) }
    )
    val pages: StateFlow<List<ReorderedPage>> = _pages

    /** Moves the page at [from] to the position [to], shifting the pages between. */
    fun onPagePositionChanged(from: Int, to: Int) {
        val pages = _pages.value
        if (from == to || from !in pages.indices || to !in pages.indices) return
        _pages.value = pages.toMutableList().apply { add(to, removeAt(from)) }
    }

    /** Stores the shown order in the document, then leaves the screen. */
    fun confirm() {
        viewModelScope.launch {
            withContext(backgroundDispatcher) {
                session.saveNewOrderedPages(_pages.value.map { it.id })
            }
            session.goBack()
        }
    }
}

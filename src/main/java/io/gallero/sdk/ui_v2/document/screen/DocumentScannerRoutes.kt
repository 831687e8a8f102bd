package io.gallero.sdk.ui_v2.document.screen

/**
 * The acknowledgement destination of the document scanner's navigation graph for the page
 * [pageId]; its string is the route "acknowledgement/{pageIdArg}" filled in.
 */
internal data class Acknowledgement(val pageId: String) {
    override fun toString(): String = "acknowledgement/$pageId"
}

/**
 * The in-flow cropping destination for the page [pageId]: the route "cropping/{pageIdArg}" filled
 * in.
 */
internal data class Cropping(val pageId: String) {
    override fun toString(): String = "cropping/$pageId"
}

/**
 * The review destination, showing the page [pageId] first, or without a page id the screen's
 * default page: the route "review?pageId={pageIdArg}" filled in.
 */
internal data class Review(val pageId: String?) {
    override fun toString(): String = if (pageId == null) "review" else "review?pageId=$pageId"
}

/** A request of the session to the host view to import pictures from the device's gallery. */
internal sealed interface ImportAction

/** Import a single picture. */
internal data object ImportSingle : ImportAction

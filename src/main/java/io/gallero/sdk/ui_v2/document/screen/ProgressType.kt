package io.gallero.sdk.ui_v2.document.screen

/**
 * The long-running operation a progress indicator is shown for, so each screen can tell whether
 * the busy state belongs to it (e.g. the review screen's rotate button spins only for
 * [ReviewRotate]).
 */
enum class ProgressType {
    /** The document is being finished and handed back as the result. */
    DocumentSubmit,

    /** The review screen is rotating a page. */
    ReviewRotate,
}

package io.gallero.sdk_wrapper.exceptions

/**
 * The one error type a wrapper operation rejects its promise with. [code] tells the caller what
 * went wrong without parsing [message]; the subclasses are the failures the wrapper itself
 * detects, and any other Throwable is carried through the (Throwable) constructor.
 */
open class SBWrapperError(
    message: String?,
    val code: Int,
    cause: Throwable? = null
) : Exception(message, cause) {

    /**
     * Wraps what an operation threw. A wrapper error keeps its message and code, so the caller
     * sees e.g. ApplicationNotSet's code; anything else gets [UNKNOWN_ERROR] and its own message
     * (or its class name when it has none). The original stays reachable as [cause].
     */
    constructor(throwable: Throwable) : this(
        throwable.message ?: throwable.javaClass.simpleName,
        (throwable as? SBWrapperError)?.code ?: UNKNOWN_ERROR,
        throwable
    )

    /** An operation ran before initialize set the application. */
    class ApplicationNotSet :
        SBWrapperError("The SDK is not initialized: call initialize first", APPLICATION_NOT_SET)

    /** A string given as a URI is not one the operation can use. */
    class InvalidUri(uri: String, reason: String) :
        SBWrapperError("Invalid uri '$uri': $reason", INVALID_URI)

    /** A URI carries no usable file path. */
    class InvalidPath(path: String) :
        SBWrapperError("Invalid path '$path'", INVALID_PATH)

    /** A JSON value could not be decoded into the expected type. */
    class DecodingError(details: String) :
        SBWrapperError("Decoding error: $details", DECODING_ERROR)

    /** An operation on images was given none. */
    class NoImages :
        SBWrapperError("No images were given", NO_IMAGES)

    /** A document was to be made from legacy pages, but none were given. */
    class LegacyPagesNotFound :
        SBWrapperError("No legacy pages were given", LEGACY_PAGES_NOT_FOUND)

    /** The document has no page with this id. */
    class InvalidPageID(pageId: String) :
        SBWrapperError("The document has no page with id '$pageId'", INVALID_PAGE_ID)

    /** The document refused to move a page, e.g. an index out of range. */
    class FailedToMovePage(fromIndex: Int, toIndex: Int) :
        SBWrapperError("Failed to move page from index $fromIndex to $toIndex", FAILED_TO_MOVE_PAGE)

    /** PDF generation ran but left no file for the document. */
    class PdfNotCreated(documentUuid: String) :
        SBWrapperError("The PDF of document '$documentUuid' was not created", PDF_NOT_CREATED)

    /** A legacy page has neither a document nor an original image file. */
    class NoImageForLegacyPage(operation: String, pageId: String) :
        SBWrapperError("$operation: the legacy page '$pageId' has no image", NO_IMAGE_FOR_LEGACY_PAGE)

    companion object {
        const val UNKNOWN_ERROR = 0
        const val APPLICATION_NOT_SET = 1
        const val INVALID_URI = 2
        const val INVALID_PATH = 3
        const val DECODING_ERROR = 4
        const val NO_IMAGES = 5
        const val LEGACY_PAGES_NOT_FOUND = 6
        const val INVALID_PAGE_ID = 7
        const val FAILED_TO_MOVE_PAGE = 8
        const val PDF_NOT_CREATED = 9
        const val NO_IMAGE_FOR_LEGACY_PAGE = 10
    }
}

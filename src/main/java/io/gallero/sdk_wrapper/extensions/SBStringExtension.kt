package io.gallero.sdk_wrapper.extensions

import android.net.Uri
import io.gallero.sdk_wrapper.exceptions.SBWrapperError

/**
 * Parses this string as a URI the wrapper can open: it must carry a scheme (file://, content://).
 * Returns null otherwise.
 */
fun String.toValidUriOrNull(): Uri? {
    if (isBlank()) return null
    return Uri.parse(this).takeIf { !it.scheme.isNullOrEmpty() }
}

/**
 * Like [toValidUriOrNull], but a string that is no such URI throws [SBWrapperError.InvalidUri].
 */
fun String.toValidUri(): Uri =
    toValidUriOrNull() ?: throw SBWrapperError.InvalidUri(this, "not a valid uri with a scheme")

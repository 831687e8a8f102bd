package io.gallero.tools.utils.kotlin

import java.util.Locale

@Suppress("NOTHING_TO_INLINE")
public inline fun String.capitalize(): String {
    return if (isNotEmpty()) {
        // titlecase() uses no locale and may yield several characters. For example, "ßeta" becomes
        // "Sseta".
        StringBuilder().append(
            if (this[0].isLowerCase()) this[0].titlecase() else this[0].toString()
        ).append(
            substring(1)
        ).toString()

    } else {
        // An empty string is returned as the same instance.
        this
    }
}

@Suppress("NOTHING_TO_INLINE")
public inline fun String.decapitalize(): String {
    return if (isNotEmpty()) {
        // Locale.ROOT keeps the result independent of the device locale. For example, "Id" always
        // becomes "id", even under a Turkish locale.
        StringBuilder().append(
            if (this[0].isUpperCase()) this[0].lowercase(Locale.ROOT) else this[0].toString()
        ).append(
            substring(1)
        ).toString()

    } else {
        this
    }
}

// ignoreCase = true for case insensitive comparison

/**
 * Returns true if this string contains the specified [other] sequence of characters ignoring case.
 */
public inline infix fun CharSequence.iContains(other: CharSequence): Boolean =
    this.contains(other, ignoreCase = true)


/**
 * Returns true if this string ends with the specified suffix [suffix] ignoring case.
 */
public inline infix fun CharSequence.iEndsWith(suffix: CharSequence): Boolean =
    endsWith(suffix, ignoreCase = true)

/**
 * Compares this string to another string ignoring case.
 *
 * @return `true` if the strings are equal ignoring case; `false` otherwise.
 */
public inline infix fun String?.iEquals(other: String?): Boolean =
    equals(other, ignoreCase = true)

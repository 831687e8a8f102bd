package io.gallero.tools.utils.kotlin

import kotlin.DeprecationLevel
import kotlin.reflect.KClass

public val KClass<*>.sN: String?
    get() = simpleName

public val Any?.sN: String?
    get() = this?.let {
        return it::class.sN
    }

@Deprecated(
    level = DeprecationLevel.ERROR,
    message = "Use `KClass<*>.lT` instead"
)
/**
 * 23 characters is the Android log tag limit. For example, a 30-character class name keeps its
 * first 23 characters.
 */
public val KClass<*>.logTag: String
    get() = this.java.simpleName.take(23)

/**
 * The simple class name cut to at most 23 characters, or a placeholder for classes without a name.
 */
public val KClass<*>.lT: String
    get() = sN?.take(23) ?: "anonymous-class-logTag"

/**
 * The log tag of this object's class, or a placeholder for `null`.
 */
public val Any?.lT: String
    get() = this?.let {
        // Anonymous classes have no simple name and fall back to "anonymous-class-logTag".
        return@let it::class.lT
    } ?: "null-object-logTag"

package io.gallero.sdk.image

/** Strategy for loading an image from a path. */
@Suppress("RedundantVisibilityModifier")
public enum class PathLoadMode {

    EAGER,

    LAZY,

    LAZY_WITH_COPY;

    /**
     * The JSON form is the exact constant name, so fromJson rejects any other spelling.
     */
    public fun toJson(): String = name

    public companion object {
        @JvmStatic
        public fun fromJson(json: String): PathLoadMode = valueOf(json)
    }
}

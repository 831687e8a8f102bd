package io.gallero.sdk.image

/**
 * This reference, or null when it is empty: the native loaders hand back an empty [ImageRef] (no
 * unique id) when an image can't be loaded, e.g. a missing file.
 */
fun ImageRef.getIfValid(): ImageRef? = if (uniqueId != null) this else null

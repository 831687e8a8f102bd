package io.gallero.tools.utils.kotlin

import java.io.File

/** Creates this directory (and its parents) if it is missing; returns it. */
public fun File.ensureDir(): File {
    if (!isDirectory) mkdirs()
    return this
}

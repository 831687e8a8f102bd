package io.gallero.sdk.exceptions.crypto

import java.io.IOException

/**
 * Thrown by the file I/O processors when the file to read or copy does not exist. An IOException,
 * so callers handling I/O failures handle it too.
 */
class SourceFileDoesNotExistException(override val message: String = "Source file does not exist") : IOException()

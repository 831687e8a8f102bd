package io.gallero.sdk.exceptions

/**
 * Thrown when a long operation stops because its caller cancelled it (e.g. through a
 * `LongOperationCancelCallback`).
 */
class OperationCancelledException(override val message: String = "Operation cancelled") : RuntimeException()

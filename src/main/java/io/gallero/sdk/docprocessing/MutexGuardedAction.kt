/*
 * Runs action while holding the shared Document.mutex, and releases the lock even when action
 * throws.
 */
package io.gallero.sdk.docprocessing

suspend fun <T> MutexGuardedAction(action: () -> T): T {
    val mutex = Document.mutex
    mutex.lock()
    try {
        return action()
    } finally {
        mutex.unlock()
    }
}

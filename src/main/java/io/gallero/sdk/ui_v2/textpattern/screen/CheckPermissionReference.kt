/*
 * Wraps a CoroutineScope callback so callers invoke it as a suspending operator.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import kotlinx.coroutines.CoroutineScope

class CheckPermissionReference(private val receiver: (CoroutineScope) -> Unit) {
    suspend operator fun invoke(p1: CoroutineScope) {
        receiver(p1)
    }
}

/*
 * Lets a function that takes a CoroutineScope be called as a suspend operator, passing the scope
 * straight through.
 */
package io.gallero.sdk.ui_v2.check.screen

import kotlinx.coroutines.CoroutineScope

internal class CheckPermissionSuspendReference(val receiver: (CoroutineScope) -> Unit) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) =
        receiver(coroutineScope)

}

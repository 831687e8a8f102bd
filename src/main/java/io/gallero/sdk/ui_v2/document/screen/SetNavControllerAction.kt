/*
 * Hands the host view model a weak reference to the given nav controller, which
 * NavControllerDisposable later replaces with an empty one.
 */
package io.gallero.sdk.ui_v2.document.screen

import androidx.navigation.NavHostController
import java.lang.ref.WeakReference

internal class SetNavControllerAction(private val hostViewModel: DocumentScannerHostViewModel, private val navController: NavHostController) {
    suspend operator fun invoke() {
        hostViewModel.navControllerProvider = WeakReference(navController)
    }
}

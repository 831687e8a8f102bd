/*
 * Builds Compose ViewModels through a DaggerViewModelInjector held in a composition local.
 * galleroViewModel takes the store owner's navigation arguments, if it has any, and hands them to
 * the injector's factory before delegating to the standard viewModel call.
 */
package io.gallero.sdk.ui_v2.common.viewmodel

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry

/**
 * Reading this local with no provider above it in the composition throws, so a caller must wrap
 * the content in a provider first.
 */
val LocalViewModelInjector: ProvidableCompositionLocal<DaggerViewModelInjector> = compositionLocalOf<DaggerViewModelInjector> {
    error("No ViewModelInjector provided")
}

@Composable
inline fun <reified VM : ViewModel> galleroViewModel(
    owner: ViewModelStoreOwner = LocalViewModelStoreOwner.current
        ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"),
    key: String? = null,
): VM {
    // An owner that is not a navigation entry, or an entry without arguments, gets an empty
    // Bundle, so getFactory never receives null.
    val args = (owner as? NavBackStackEntry)?.arguments ?: Bundle()
    return viewModel(
        owner,
        key = key,
        factory = LocalViewModelInjector.current.getFactory(args),
        extras = if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty
    )
}

package io.gallero.sdk.ui_v2.common.viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider

/**
 * Gives a screen destination its view model factory, built for the destination's navigation
 * arguments (e.g. the page a review or cropping destination shows).
 */
abstract class DaggerViewModelInjector {
    abstract fun getFactory(arguments: Bundle): ViewModelProvider.Factory
}

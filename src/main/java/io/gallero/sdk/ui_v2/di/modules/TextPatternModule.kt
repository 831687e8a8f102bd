/*
 * Supplies the text pattern screen's graph from one configuration fixed at construction. The plain
 * provider returns that object unchanged. The view model provider receives it back as a parameter,
 * along with a scanner factory, dispatchers and a context. It places its result in a map under
 * BaseTextPatternViewModel's class, so a lookup by the base class yields a TextPatternViewModel.
 */
package io.gallero.sdk.ui_v2.di.modules

import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModel
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap
import io.gallero.sdk.textpattern.ITextPatternScannerFactory
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider
import io.gallero.sdk.ui_v2.common.di.ViewModelKey
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.ui_v2.textpattern.screen.BaseTextPatternViewModel
import io.gallero.sdk.ui_v2.textpattern.screen.TextPatternViewModel
import io.gallero.sdk.util.snap.SoundControllerImpl

/**
 * The text pattern screen's graph: its configuration and its view model with a text pattern scanner.
 */
@Module
class TextPatternModule(
    private val configuration: TextPatternScannerScreenConfiguration,
) {

    @Provides
    internal fun provideTextPatternScannerConfiguration(): TextPatternScannerScreenConfiguration = configuration

    /**
     * Every call makes a new scanner from configuration.scannerConfiguration and a new sound
     * controller. It checks for a camera flash when the view model is built.
     */
    @Provides
    @IntoMap
    @ViewModelKey(BaseTextPatternViewModel::class)
    fun provideTextPatternViewModel(
        configuration: TextPatternScannerScreenConfiguration,
        scannerFactory: ITextPatternScannerFactory,
        dispatchersProvider: IDispatchersProvider,
        context: Context,
    ): ViewModel = TextPatternViewModel(
            configuration = configuration,
            textPatternScannerWrapper = scannerFactory.create(configuration.scannerConfiguration),
            dispatcher = dispatchersProvider.background,
            flashAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH),
            beeper = SoundControllerImpl(context),
        )
}

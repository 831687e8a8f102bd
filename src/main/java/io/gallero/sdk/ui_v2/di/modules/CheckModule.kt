/*
 * Builds the check scanner screen's objects from two configurations fixed when the module is
 * constructed. The two configuration providers hand those objects back unchanged. Dagger feeds
 * them into provideViewModel together with a check scanner factory, a dispatchers provider and a
 * Context bound elsewhere in the graph. The view model goes into a multibound map under the
 * BaseCheckScannerViewModel key, so looking up that base class yields a CheckScannerViewModel.
 */
package io.gallero.sdk.ui_v2.di.modules

import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModel
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap
import io.gallero.sdk.camera.autosnapping.ShakeAutoSnappingPredicate
import io.gallero.sdk.check.ICheckScannerFactory
import io.gallero.sdk.ui_v2.check.configuration.CheckNativeConfiguration
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerViewModel
import io.gallero.sdk.ui_v2.check.screen.CheckScannerViewModel
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider
import io.gallero.sdk.ui_v2.common.di.ViewModelKey
import io.gallero.sdk.util.snap.SoundControllerImpl

/**
 * The check screen's graph: its configurations and its view model with a check scanner.
 */
@Module
class CheckModule(
    private val configuration: CheckScannerScreenConfiguration,
    private val nativeConfiguration: CheckNativeConfiguration,
) {

    @Provides
    internal fun provideScannerConfiguration(): CheckScannerScreenConfiguration = configuration

    @Provides
    internal fun provideNativeConfiguration(): CheckNativeConfiguration = nativeConfiguration

    /**
     * Every call creates a fresh scanner from configuration.scannerConfiguration and a new
     * SoundControllerImpl and ShakeAutoSnappingPredicate on the given Context, and it hands over
     * only the background dispatcher. flashAvailable is true only if the package manager reports
     * FEATURE_CAMERA_FLASH when the view model is built.
     */
    @Provides
    @IntoMap
    @ViewModelKey(BaseCheckScannerViewModel::class)
    fun provideViewModel(
        configuration: CheckScannerScreenConfiguration,
        nativeConfiguration: CheckNativeConfiguration,
        checkScannerFactory: ICheckScannerFactory,
        dispatchers: IDispatchersProvider,
        context: Context,
    ): ViewModel = CheckScannerViewModel(
            configuration = configuration,
            nativeConfiguration = nativeConfiguration,
            scannerWrapper = checkScannerFactory.create(configuration.scannerConfiguration),
            backgroundDispatcher = dispatchers.background,
            flashAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH),
            beeper = SoundControllerImpl(context),
            shakePredicate = ShakeAutoSnappingPredicate(context),
        )
}

/*
 * Supplies the cropping screen's dependencies to Dagger. Four values passed to the constructor are
 * returned as they are, scoped per composable. A fifth provider assembles a CroppingViewModel from
 * those values plus the scanner factory, the quality analyzer factory and the dispatcher provider
 * that the graph supplies.
 */
package io.gallero.sdk.ui_v2.di.modules

import android.os.Bundle
import androidx.lifecycle.ViewModel
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap
import io.gallero.sdk.documentqualityanalyzer.IDocumentQualityAnalyzerFactory
import io.gallero.sdk.documentscanner.IDocumentScannerFactory
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider
import io.gallero.sdk.ui_v2.common.di.PerComposable
import io.gallero.sdk.ui_v2.common.di.ViewModelKey
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.screen.CroppingHostViewModel
import io.gallero.sdk.ui_v2.document.screen.crop.CroppingViewModel

@Module
class CroppingModule(
    private val arguments: Bundle,
    private val baseViewModel: CroppingHostViewModel,
    private val configuration: CroppingConfiguration,
    private val nativeConfiguration: DocumentNativeConfiguration
) {
    /**
     * Each of these four providers returns the instance given to the constructor, and
     * PerComposable keeps one per component of that scope.
     */
    @Provides
    @PerComposable
    internal fun provideArgumentsBundle(): Bundle = arguments

    @Provides
    @PerComposable
    internal fun provideConfiguration(): CroppingConfiguration = configuration

    @Provides
    @PerComposable
    internal fun provideNativeConfiguration(): DocumentNativeConfiguration = nativeConfiguration

    @Provides
    @PerComposable
    internal fun provideBaseViewModel(): CroppingHostViewModel = baseViewModel

    /**
     * This provider is not scoped, so each request runs the method again and creates a new scanner
     * and quality analyzer; the result joins a Dagger map keyed by the CroppingViewModel class.
     */
    @Provides
    @IntoMap
    @ViewModelKey(CroppingViewModel::class)
    fun provideCroppingViewModel(
        baseViewModel: CroppingHostViewModel,
        configuration: CroppingConfiguration,
        documentScannerFactory: IDocumentScannerFactory,
        documentQualityAnalyzerFactory: IDocumentQualityAnalyzerFactory,
        dispatchersProvider: IDispatchersProvider
    ): ViewModel {
        val croppingAppearance = configuration.cropping
        // The bottom bar background colour feeds bottomBarBackground below, and the top bar
        // background colour feeds topBarBackground.
        val toolbarColor = configuration.appearance.bottomBarBackgroundColor
        val toolbarTextColor = configuration.appearance.topBarBackgroundColor
        val documentScanner = documentScannerFactory.create()
        val documentQualityAnalyzer = documentQualityAnalyzerFactory.create()
        // The analysis mode is read from the same configuration and passed through unchanged.
        val documentAnalysisMode = configuration.documentAnalysisMode
        return CroppingViewModel(
            config = croppingAppearance,
            scanSession = baseViewModel,
            documentScannerWrapper = documentScanner,
            documentAnalysisMode = documentAnalysisMode,
            documentQualityAnalyzerWrapper = documentQualityAnalyzer,
            bottomBarBackground = toolbarColor,
            topBarBackground = toolbarTextColor,
            ioDispatcher = dispatchersProvider.io,
            backgroundDispatcher = dispatchersProvider.background,
            arguments = Bundle().apply {
                putString("pageIdArg", configuration.pageUuid)
            }
        )
    }

}

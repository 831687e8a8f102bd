/*
 * Wraps a native barcode engine behind the BarcodeScanner interface. The native side is set up
 * with a configuration, and a deep copy of that configuration is kept on the Kotlin side for
 * reporting. The scanning, cache-clearing and reconfiguring methods are synchronized on the
 * instance, so calls from different threads never overlap. Instances come only from create, which
 * initialises the native side before handing the scanner out.
 */
package io.gallero.sdk.barcode

import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.image.ImageRef

@Suppress("RedundantVisibilityModifier")
public class GalleroSdkBarcodeScanner private constructor(configuration: BarcodeScannerConfiguration): SelfDisposable(), BarcodeScanner {
  /**
   * Stored as a deep copy, so later edits to the caller's object do not change what this scanner
   * reports.
   */
  private var configuration: BarcodeScannerConfiguration = configuration.deepCopy()

  override fun copyCurrentConfiguration(): BarcodeScannerConfiguration = configuration.deepCopy()

  external override fun disposeNative()

  @Synchronized
  override fun clearFrameAccumulationCache() = runDisposingNoFail {
    clearFrameAccumulationCacheNative()
  }

  @Synchronized
  override fun run(image: ImageRef): Result<BarcodeScannerResult> = runDisposing {
    runNative(image)
  }

  @Synchronized
  override fun setConfiguration(configuration: BarcodeScannerConfiguration): Result<Unit> {
    val result = initNative(configuration)

    // On failure, the stored configuration is left as it was, so copyCurrentConfiguration still
    // returns the previous one.
    if (result is Result.Failure) return result

    this.configuration = configuration.deepCopy()
    startDisposingTimer()
    return Result.Success.UNIT
  }

  private external fun clearFrameAccumulationCacheNative()

  private external fun runNative(image: ImageRef): Result<BarcodeScannerResult>

  private external fun initNative(configuration: BarcodeScannerConfiguration): Result<Unit>

  public companion object {
    @JvmStatic
    public fun create(
      configuration: BarcodeScannerConfiguration = BarcodeScannerConfiguration()
    ): Result<GalleroSdkBarcodeScanner> {
      val scanner = GalleroSdkBarcodeScanner(configuration)
      val result = scanner.init()
      // When native initialisation fails, the failure is returned and the disposing timer is never
      // started.
      if (result is Result.Failure) return result
      scanner.startDisposingTimer()
      return Result.Success(scanner)
    }
  }

  override fun init(): Result<Unit> = initNative(configuration)
}

/*
 * Delegates to playBleepSound and adds no other behavior.
 */
package io.gallero.sdk.ui_v2.check.screen

internal suspend fun BaseCheckScannerViewModel.playBleepOnInit() {
    playBleepSound()
}

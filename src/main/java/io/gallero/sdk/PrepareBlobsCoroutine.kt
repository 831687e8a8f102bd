/*
 * Builds a blob-preparation task for this SDK from the initializer and runs it.
 */
package io.gallero.sdk

internal suspend fun PrepareBlobsCoroutine(
    initializer: GalleroSDKInitializer,
    sdk: GalleroSDK
) {
    val task = initializer.PrepareBlobsTask(sdk)
    task.prepareBlobs()
}

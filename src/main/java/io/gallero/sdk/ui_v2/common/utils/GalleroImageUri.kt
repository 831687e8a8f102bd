package io.gallero.sdk.ui_v2.common.utils

import android.net.Uri

/**
 * A page image's file URI, as the screens hand it to the image loader: loading it goes through
 * [GalleroImageFetcher], so encrypted page files are read too.
 */
data class GalleroImageUri(val uri: Uri)

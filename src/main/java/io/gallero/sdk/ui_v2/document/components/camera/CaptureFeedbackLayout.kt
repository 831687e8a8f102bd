package io.gallero.sdk.ui_v2.document.components.camera

import androidx.compose.runtime.Composable

/**
 * The feedback shown once a page has been snapped (an animation of the page, a check mark, or
 * nothing): [Init] starts listening for the snapped page, [PreviewOverlay] draws the feedback over
 * the whole camera screen.
 */
interface CaptureFeedbackLayout {
    @Composable
    fun Init() {
    }

    @Composable
    fun PreviewOverlay()
}

/** How long the check mark overlay takes to fade in or out, in ms. */
internal const val upAnimationDuration: Long = 300L

/** How long the check mark stays fully shown before it fades out, in ms. */
internal const val delayAnimationDuration: Long = 600L

/** How long the snapped page takes to move from its polygon to the centred card, in ms. */
internal const val documentUpAnimationDuration: Long = 400L

/** How long the page rests as a card, and again before it moves on, in ms. */
internal const val documentPreviewAnimationDuration: Long = 300L

/** How long the page takes to shrink into the page preview button, in ms. */
internal const val documentJinnyAnimationDuration: Long = 500L

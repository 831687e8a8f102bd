/*
 * Holds helpers used across the UI layer. One is a flow operator that throttles values by time
 * windows, and another is a monotonic millisecond clock. Text starting with "?" is treated as a
 * key into the current theme's localization map. The rest read String fields by reflection and map
 * several rotation encodings onto ImageRotation.
 */
package io.gallero.sdk.ui_v2.common.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import kotlin.reflect.KClass
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch

/**
 * Emits a value only if no value was emitted during the last [windowDuration] milliseconds.
 */
fun <T> Flow<T>.throttleFirst(windowDuration: Long): Flow<T> {
    // The job starts completed, so the first value always passes.
    var job: Job = Job().apply { complete() }
    // Cancelling the pending window when upstream ends lets coroutineScope finish without waiting
    // out the delay.
    val completionFlow = onCompletion { job.cancel() }
    return flow {
        coroutineScope {
            completionFlow.collect { value ->
                if (job.isActive) return@collect

                emit(value)

                // With a window of 300, values at 0, 100 and 350 ms give 0 emitted, 100 dropped
                // (window active) and 350 emitted.
                job = launch {
                    delay(windowDuration)
                }
            }
        }
    }
}

fun currentSyncTimeMillis(): Long {
    // nanoTime is monotonic rather than wall-clock time, so only differences between two calls are
    // meaningful.
    return System.nanoTime() / 1_000_000L
}

@Composable
fun StyledText.textValue(): String {
    val theme = LocalGalleroTheme.current
    // replace strips every "?", not just the leading one, so "?title" looks up "title".
    return if (text.startsWith("?")) theme.localization[text.replace("?", "")] else text
}

@Composable
fun ButtonConfiguration.textValue(): String {
    val theme = LocalGalleroTheme.current
    // remember has no keys, so the value is computed once and kept across recompositions.
    return remember { if (text.startsWith("?")) theme.localization[text.replace("?", "")] else text }
}

@Composable
@ReadOnlyComposable
fun String.textValue(): String {
    val theme = LocalGalleroTheme.current
    return if (startsWith("?")) theme.localization[replace("?", "")] else this
}

@Composable
@ReadOnlyComposable
fun String.formattedTextValue(vararg args: Any?): String {
    val theme = LocalGalleroTheme.current
    val v = if (startsWith("?")) theme.localization[replace("?", "")] else this
    // The looked-up pattern is formatted with the default locale.
    return String.format(v, *args)
}

/**
 * Collects the values of all declared fields of [T] whose type is [clazz], keyed by field name.
 */
@Throws(IllegalAccessException::class)
inline fun <reified T : Any> T.fieldsToMap(clazz: KClass<*>): Map<String, String> {
    val map = mutableMapOf<String, String>()

    T::class.java.declaredFields.forEach { property ->
        property.apply { isAccessible = true }
        // Matching values are cast to String, so a non-String or null value throws.
        if (property.type == clazz.java) map[property.name] = property.get(this) as String
        property.apply { isAccessible = false }
    }

    return map
}

/**
 * Only exactly 90, 180 and 270 are mapped; values such as -90 or 360 give NONE.
 */
fun rotationDegreesToImageRotation(degrees: Int): ImageRotation {
    return when (degrees) {
        90 -> ImageRotation.CLOCKWISE_90
        180 -> ImageRotation.CLOCKWISE_180
        270 -> ImageRotation.COUNTERCLOCKWISE_90
        else -> ImageRotation.NONE
    }
}

/**
 * The match uses exact Double equality, so 89.9 gives NONE, while -180 and 180 both give
 * CLOCKWISE_180.
 */
fun Double.dqaRotationToImageRotation(): ImageRotation =
    when (this) {
        -180.0 -> ImageRotation.CLOCKWISE_180
        -90.0 -> ImageRotation.COUNTERCLOCKWISE_90
        90.0 -> ImageRotation.CLOCKWISE_90
        180.0 -> ImageRotation.CLOCKWISE_180
        else -> ImageRotation.NONE
    }

/**
 * Only 1, -1 and -2 are mapped; 2, 0 and all other counts give 0 degrees.
 */
fun rotationTimesToDegrees(times: Int): Int {
    return when (times) {
        1 -> 270
        -1 -> 90
        -2 -> 180
        else -> 0
    }
}

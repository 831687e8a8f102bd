package io.gallero.tools.utils.kotlin

/** The current value of the monotonic [System.nanoTime] clock in milliseconds. */
public fun currentSyncTimeMillis(): Long =
    System.nanoTime() / 1_000_000L

/** Returns the duration that calling [block] takes in milliseconds. */
public inline fun measureMillisTime(block: () -> Unit): Long {
    // nanoTime does not follow wall-clock changes, so adjusting the system time cannot skew the
    // duration.
    val startTime = currentSyncTimeMillis()
    block()
    return (currentSyncTimeMillis() - startTime)
}

/** Returns the given `millis` in a human-readable format. */
public fun millisToHumanReadable(millis: Long): String {
    // Without this check no part would be added and the result would be an empty string.
    if (millis == 0L) return "0s"

    val ms = millis % 1_000
    val s = millis / 1_000
    val m = s / 60
    val h = m / 60
    val rm = m % 60
    val rs = s % 60
    val items = arrayListOf<String>()
    if (h != 0L) items.add("${h}h")
    // Zero units are kept once a larger unit is shown. For example, 3_600_005 gives "1h 0m 0s
    // 5ms".
    if (rm != 0L || h != 0L) items.add("${rm}m")
    if (rs != 0L || rm != 0L || h != 0L) items.add("${rs}s")
    if (ms != 0L) items.add("${ms}ms")
    return items.joinToString(" ")
}

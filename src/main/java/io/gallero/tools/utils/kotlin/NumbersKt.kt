package io.gallero.tools.utils.kotlin

/** Whether this number is even (NV21 and YUV frames need even sizes). */
public fun Int.isEven(): Boolean = this % 2 == 0

/** [value] made even by taking 1 off an odd value, e.g. 1755 gives 1754; even values stay. */
public fun reduceToEven(value: Int): Int = if (value.isEven()) value else value - 1

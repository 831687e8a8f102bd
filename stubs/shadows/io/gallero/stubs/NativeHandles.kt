// Stand-in helper: the handles (Long "pointers") the stand-ins of native objects hand to the Java side.
package io.gallero.stubs

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Maps the Long handles that native code would return (a pointer) to the Java objects the
 * stand-ins keep instead. Handle 0 is never used, as Java code reads it as "no object".
 */
internal object NativeHandles {
    private val nextHandle = AtomicLong(1)
    private val objects = ConcurrentHashMap<Long, Any>()

    fun put(value: Any): Long {
        val handle = nextHandle.getAndIncrement()
        objects[handle] = value
        return handle
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(handle: Long): T? = objects[handle] as T?

    fun remove(handle: Long): Any? = objects.remove(handle)
}

@file:JvmName("f_2")

package kotlin.jvm.internal

import java.lang.reflect.Array as ReflectArray
import java.util.Arrays

@JvmField
internal val a = arrayOfNulls<Any>(0)

internal inline fun a(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        // Empty collections share one zero-length array instead of allocating.
        return a
    } else {
        val it = collection.iterator()
        // The reported size can disagree with iteration; the elements actually read decide the
        // result length.
        if (!it.hasNext()) return a

        var result = arrayOfNulls<Any>(size)
        var i = 0

        while (true) {
            // Stops for a full buffer or when the iterator runs out.
            result[i++] = it.next()
            if (i >= result.size) {
                if (!it.hasNext()) {
                    return result
                }

                // 1.5x growth; e.g. i=10 gives (31 >>> 1) = 15.
                val newIndex = (i * 3 + 1).ushr(1) // 1.5x growing factor
                // When growth no longer exceeds i, the size jumps to Int.MAX_VALUE - 2; at that
                // cap it throws OutOfMemoryError.
                val newSize = if (newIndex > i) newIndex else if (i < Int.MAX_VALUE - 2) Int.MAX_VALUE - 2 else throw OutOfMemoryError()
                result = Arrays.copyOf(result, newSize)
            }
            else if (!it.hasNext()) {
                // The iterator yielded fewer elements than size, so trim to the count read.
                return Arrays.copyOf(result, i)
            }
        }
    }
}

internal inline fun b(collection: Collection<*>, a: Array<Any?>): Array<Any?> {
    a.javaClass
    val size = collection.size
    if (size == 0) {
        // As in toArray(T[]), the first slot is nulled to mark an empty result.
        if (a.size > 0) a[0] = null
        return a
    } else {
        val it = collection.iterator()
        if (!it.hasNext()) {
            if (a.size > 0) a[0] = null
            return a
        } else {
            // Reuse a when it fits; otherwise allocate the same component type so the array's
            // runtime type is kept.
            var result = if (size <= a.size) a else ReflectArray.newInstance(a.javaClass.componentType, size) as Array<Any?>
            var i = 0

            while(true) {
                result[i++] = it.next()
                if (i >= result.size) {
                    if (!it.hasNext()) {
                        return result
                    }

                    val newIndex = (i * 3 + 1).ushr(1) // 1.5x growing factor
                    val newSize = if (newIndex > i) newIndex else if (i < Int.MAX_VALUE - 2) Int.MAX_VALUE - 2 else throw OutOfMemoryError()
                    result = Arrays.copyOf(result, newSize)
                }
                else if (!it.hasNext()) {
                    return if (result === a) {
                        // Reached only when i < a.size, so a[i] is in range and marks the end.
                        a[i] = null // null-terminate
                        a
                    } else {
                        // A grown array is trimmed to the i elements actually written.
                        Arrays.copyOf(result, i)
                    }
                }
            }
        }
    }
}

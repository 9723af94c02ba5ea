package kotlin.jvm.internal

import reflection.ReflectedElement

internal interface d : ReflectedElement {
    /**
     * Returns the wrapped Java Class; o_2 bases equality, hashing and toString on it.
     */
    fun b(): Class<*>
}

package kotlin.jvm.internal

internal class o_2(jClass: Class<*>, moduleName: String) : d {
    @JvmField
    val e: Class<*> = jClass

    @JvmField
    val f: String = moduleName

    override fun b(): Class<*> {
        return e
    }

    /**
     * Equality and hash use only the class; moduleName f is ignored, so modules do not matter.
     */
    override fun equals(other: Any?): Boolean {
        return other is o_2 && b() == other.b()
    }

    override fun hashCode(): Int {
        return b().hashCode()
    }

    override fun toString(): String {
        return b().toString() + " (Kotlin reflection is not available)"
    }
}

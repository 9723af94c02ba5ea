package kotlin.jvm.internal

/** An iterator over the elements of an array. */
internal class a_2<T>(array: Array<T>) : Iterator<T> {
    @JvmField
    var f = 0

    @JvmField
    val e: Array<T> = array

    override fun hasNext() = f < e.size

    override fun next(): T {
        try {
            return e[f++]
        }
        catch (exception: ArrayIndexOutOfBoundsException) {
            // The increment has already happened, so undo it to leave the position unchanged after
            // a failed next().
            f--
            throw NoSuchElementException(exception.message)
        }
    }

}

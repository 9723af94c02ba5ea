package app.functions

import function.FunctionBase

/**
 * Declares call rather than invoke, so f(a, b, c) syntax does not apply.
 */
interface Function3<in P1, in P2, in P3, out R> : FunctionBase<R> {
    fun call(p1: P1, p2: P2, p3: P3): R
}

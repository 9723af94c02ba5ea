package app.functions

import function.FunctionBase

/**
 * Two-argument function type; it is called as f(a, b) via invoke.
 */
interface Function2<in P1, in P2, out R> : FunctionBase<R> {
    operator fun invoke(p1: P1, p2: P2): R
}

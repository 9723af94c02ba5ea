package app.functions

import function.FunctionBase

/**
 * Four-argument function type; it is called as f(a, b, c, d) via invoke.
 */
interface Function4<in P1, in P2, in P3, in P4, out R> : FunctionBase<R> {
    operator fun invoke(p1: P1, p2: P2, p3: P3, p4: P4): R
}

package app.functions

import function.FunctionBase

/**
 * One-argument function type; P1 is contravariant and R covariant.
 */
interface Function1<in P1, out R> : FunctionBase<R> {
    operator fun invoke(p1: P1): R
}

package app.functions

import function.FunctionBase

/**
 * No invocation method is declared; the type parameters fix the arity only.
 */
interface Function12<in P1, in P2, in P3, in P4, in P5, in P6, in P7, in P8, in P9, in P10, in P11, in P12, out R> : FunctionBase<R>

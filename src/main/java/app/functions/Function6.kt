package app.functions

import function.FunctionBase

/**
 * No invocation method is declared; the type parameters fix the arity only.
 */
interface Function6<in P1, in P2, in P3, in P4, in P5, in P6, out R> : FunctionBase<R>

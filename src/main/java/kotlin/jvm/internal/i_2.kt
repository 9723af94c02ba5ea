package kotlin.jvm.internal

import function.FunctionBase

/**
 * Represents a function of known arity.
 */
internal interface i_2<out R> : FunctionBase<R> {
    /** The number of parameters in the function signature.
     */
    val arity: Int
}

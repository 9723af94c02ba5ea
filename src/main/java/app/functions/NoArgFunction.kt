package app.functions

import function.FunctionBase

/**
 * Zero-argument function type; the invoke operator allows calling it as f().
 */
interface NoArgFunction<out R> : FunctionBase<R> {
    operator fun invoke(): R
}

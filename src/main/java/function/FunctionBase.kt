package function

/** Marker for a function type; R is what the function returns. */
interface FunctionBase<out R>

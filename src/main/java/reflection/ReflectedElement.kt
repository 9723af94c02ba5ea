package reflection

/** Marker for an element that reflection describes. */
interface ReflectedElement

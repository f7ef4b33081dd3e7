package flow

import markers.NullMarker
import java.util.concurrent.atomic.AtomicReference

/** Holds one value atomically; null is held as NullMarker.NULL. */
class StateCell(initial: Any?) {
    private val value = AtomicReference(initial ?: NullMarker.NULL)

    fun current(): Any? = value.get().takeUnless { it === NullMarker.NULL }

    /** Swaps in update only while the cell still holds expect, the same object. */
    fun compareAndSet(expect: Any, update: Any): Boolean = value.compareAndSet(expect, update)
}

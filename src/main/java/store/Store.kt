/*
 * Provides its data flow and runs a two-argument block with a continuation.
 */
package store

import coroutines.Resumable
import flow.DataFlow
import functions.TwoArgFunction

/** A caller's data store. */
interface Store {
    fun getData(): DataFlow

    fun execute(block: TwoArgFunction, continuation: Resumable): Any?
}

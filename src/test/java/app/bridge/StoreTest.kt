/*
 * Tests MultiAdapter as a holder of store state and as a pass-through to a caller's Store. The
 * test expects updateState to keep the current state unless the new state is allowed in. It also
 * expects updateState to throw UnexpectedStateException when the cell holds something it does not
 * recognize.
 */
package app.bridge

import coroutines.Resumable
import errors.UnexpectedStateException
import flow.DataFlow
import flow.StateCell
import functions.TwoArgFunction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import prefs.TransformBlock
import store.DataState
import store.FinalState
import store.ReadFailure
import store.Store
import store.StoreState
import store.Uninitialized
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

class StoreTest {
    @Test
    fun updateStateFollowsTheStoreRules() {
        // Kind 6 starts with the Uninitialized state.
        val adapter = MultiAdapter(6)
        assertSame(Uninitialized.INSTANCE, adapter.state)
        val first = DataState(1)
        adapter.updateState(first)
        assertSame(first, adapter.state)
        // A DataState with the same version does not replace the current one.
        adapter.updateState(DataState(1))
        assertSame(first, adapter.state)
        val final = FinalState(2)
        // A final state with a higher version replaces the data state.
        adapter.updateState(final)
        assertSame(final, adapter.state)
        val failure = ReadFailure(0)
        // A read failure is accepted even at version 0, and a later DataState with version 5 does
        // not displace it.
        adapter.updateState(failure)
        adapter.updateState(DataState(5))
        assertSame(failure, adapter.state)

        // A cell holding null, or holding a StoreState subclass that updateState does not
        // recognize, throws UnexpectedStateException.
        assertThrows(UnexpectedStateException::class.java) { MultiAdapter(StateCell(null)).updateState(first) }
        val unknown = MultiAdapter(StateCell(object : StoreState(0) {}))
        assertThrows(UnexpectedStateException::class.java) { unknown.updateState(first) }
    }

    @Test
    fun storeCallsPassOnToTheCallersStore() {
        val data = object : DataFlow {}
        val continuation = Continuation<Any?>(EmptyCoroutineContext) {}
        val store = object : Store {
            override fun getData() = data

            override fun execute(block: TwoArgFunction, continuation: Resumable): Any? {
                // The adapter wraps the caller's block in a TransformBlock before passing it to
                // the store.
                assertTrue(block is TransformBlock)
                return block(continuation, "b")
            }
        }
        val adapter = MultiAdapter(store)
        assertSame(data, adapter.getData())
        // The store's call reaches the caller's block, which returns its two arguments as a list.
        assertEquals(listOf(continuation, "b"), adapter.execute({ a, b -> listOf(a, b) }, continuation))
    }
}

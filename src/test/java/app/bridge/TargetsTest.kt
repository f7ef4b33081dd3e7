/*
 * Tests smaller MultiAdapter roles: a latch that any task callback releases, a single cue at time
 * zero, a renderer listener kept in a RendererHolder, and SQLite results passed on to a
 * MethodResult.
 */
package app.bridge

import io.flutter.embedding.engine.renderer.RendererListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import render.RendererHolder
import results.MethodResult
import java.util.concurrent.CountDownLatch

class TargetsTest {
    @Test
    fun successErrorCancelAndDoneReleaseTheLatch() {
        // Each of the four callbacks, called on a fresh default adapter, counts the latch down to
        // zero.
        val releases = listOf<(MultiAdapter) -> Unit>(
            { it.onSuccess("x") }, { it.onError(null) }, { it.onCancel() }, { it.onDone() }
        )
        for (release in releases) {
            val adapter = MultiAdapter()
            release(adapter)
            assertEquals(0L, (adapter.target as CountDownLatch).count)
        }
    }

    @Test
    fun oneCueAtTimeZero() {
        val cues = listOf("cue")
        val adapter = MultiAdapter(cues)
        // The only event time is 0, so a time before it gives index 0, and a time of 0 or later
        // gives -1 because there is no next event.
        assertEquals(0, adapter.getNextEventTimeIndex(-1))
        assertEquals(-1, adapter.getNextEventTimeIndex(0))
        assertEquals(0L, adapter.getEventTime(0))
        // There is only one event time, so index 1 throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { adapter.getEventTime(1) }
        // From time 0 onward the items are the cue list itself; before time 0 they are empty.
        assertSame(cues, adapter.getItems(0))
        assertEquals(emptyList<Any>(), adapter.getItems(-1))
        assertEquals(1, adapter.getVersion())
    }

    @Test
    fun rendererListenerIsSetThenCleared() {
        val holder = RendererHolder()
        val adapter = MultiAdapter(holder)
        val listener = object : RendererListener {}
        // Setting the listener stores it in the holder, and clearing it sets the holder back to
        // null.
        adapter.setRendererListener(listener)
        assertSame(listener, holder.listener)
        adapter.clearRendererListener()
        assertNull(holder.listener)
    }

    @Test
    fun sqlResultsReachTheMethodResult() {
        val calls = ArrayList<List<Any?>>()
        val adapter = MultiAdapter(object : MethodResult {
            override fun success(result: Any?) {
                calls.add(listOf(result))
            }

            override fun error(code: String, message: String?, details: Any?) {
                calls.add(listOf(code, message, details))
            }
        })
        // A SQLite error becomes an error call with code sqlite_error, the error text as the
        // message and the database name as the details.
        adapter.reportSqliteError("db", "locked")
        adapter.reportSuccess(42)
        assertEquals(listOf(listOf("sqlite_error", "locked", "db"), listOf(42)), calls)
    }
}

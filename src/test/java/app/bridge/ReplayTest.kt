/*
 * Tests MultiAdapter's session replay role. Replay is enabled only while the manager has a
 * positive minDuration and has not yet migrated. Once the buffered files' timestamps span
 * minDuration, the adapter moves the session's buffered event files to the replay queue. Each
 * timestamp is read from an event file name's UUID.
 */
package app.bridge

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.UUID

class ReplayTest {
    private val logged = ArrayList<String>()
    /**
     * Collects every message the replay logger receives.
     */
    private val config = ReplayConfig { logged.add(it) }

    /** An event file name whose UUID holds the timestamp millis in its upper 48 bits. */
    private fun eventFile(millis: Long) = UUID((millis shl 16) or 0x7000L, Long.MIN_VALUE).toString() + ".event"

    /**
     * Builds a session whose buffer holds one event file for each timestamp, in the given order.
     */
    private fun session(vararg millis: Long) = ReplaySession().apply { millis.forEach { events.fileNames.add(eventFile(it)) } }

    @Test
    fun enabledOnlyWithAPositiveMinDurationBeforeMigration() {
        // A null or zero minDuration leaves replay disabled, and a manager that has migrated is
        // disabled again.
        assertFalse(MultiAdapter(ReplayManager(config, null)).isEnabled())
        assertFalse(MultiAdapter(ReplayManager(config, 0L)).isEnabled())
        val manager = ReplayManager(config, 1000L)
        assertTrue(MultiAdapter(manager).isEnabled())
        manager.migrated = true
        assertFalse(MultiAdapter(manager).isEnabled())
    }

    @Test
    fun bufferedEventsMoveOnceTheirSpanReachesMinDuration() {
        // With no minDuration, the single event moves at once and the migration is not logged.
        val free = ReplayManager(config, null)
        val now = session(5_000L)
        MultiAdapter(free).migrateBufferedEvents(now)
        assertEquals(listOf(eventFile(5_000L)), free.replayQueue)
        assertEquals(0, now.events.count())
        assertTrue(free.migrated && logged.isEmpty())

        val manager = ReplayManager(config, 1000L)
        val adapter = MultiAdapter(manager)
        val buffered = session(5_000L, 5_500L)
        // Events at 5000 and 5500 ms span 500 ms, which is below the 1000 ms minimum, so nothing
        // moves and replay stays enabled.
        adapter.migrateBufferedEvents(buffered)
        assertEquals(2, buffered.events.count())
        assertTrue(adapter.isEnabled())

        buffered.events.fileNames.add(eventFile(6_000L))
        // A third event at 6000 ms makes the span exactly 1000 ms, so all three files move in
        // order, the buffer empties, and one log line reports the count.
        adapter.migrateBufferedEvents(buffered)
        assertEquals(listOf(5_000L, 5_500L, 6_000L).map(::eventFile), manager.replayQueue)
        assertEquals(0, buffered.events.count())
        assertFalse(adapter.isEnabled())
        assertEquals(listOf("[Session Replay] Minimum duration met. Migrating 3 buffered events to replay queue."), logged)
    }
}

/*
 * Tests MultiAdapter's role over an HLS period. The test expects the first of two finishBuild
 * calls to do nothing visible. The second call joins the wrappers' track groups, in wrapper order,
 * into the period and reports the period as prepared. An update from any wrapper is passed on as
 * an update of the period, and an unprepared wrapper makes the build throw.
 */
package app.bridge

import hls.SampleWrapper
import hls.SegmentedPeriod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import source.GroupArray
import source.Loader
import tracks.TrackBundle

class HlsPeriodTest {
    /**
     * Record what the period reports to its callback, so the tests can check both calls and their
     * order.
     */
    private val prepared = ArrayList<SegmentedPeriod>()
    private val updated = ArrayList<Loader?>()
    private val callback = object : SegmentedPeriod.Callback {
        override fun onPrepared(period: SegmentedPeriod) {
            prepared.add(period)
        }

        override fun dispatchUpdate(loader: Loader?) {
            updated.add(loader)
        }
    }

    @Test
    fun theLastFinishBuildJoinsAllGroupsInWrapperOrder() {
        val groups = List(5) { TrackBundle() }
        val first = SampleWrapper().apply { trackGroups = GroupArray(arrayOf(groups[0], groups[1])) }
        val second = SampleWrapper().apply { trackGroups = GroupArray(arrayOf(groups[2], groups[3], groups[4])) }
        // The period has two wrappers, so pendingPrepareCount starts at 2 and two finishBuild
        // calls are needed.
        val period = SegmentedPeriod(listOf(first, second), callback)
        val adapter = MultiAdapter(period)
        adapter.finishBuild()
        assertNull(period.trackGroups)
        assertEquals(emptyList<SegmentedPeriod>(), prepared)
        adapter.finishBuild()
        val joined = period.trackGroups!!
        // The joined order is wrapper order, then group order within each wrapper: groups 0 and 1
        // from the first wrapper, then 2 to 4 from the second.
        assertEquals(groups, List(joined.length) { joined.get(it) })
        assertEquals(listOf(period), prepared)
        // An update from a wrapper reaches the callback as an update of the period itself.
        adapter.dispatchUpdate(second)
        assertEquals(listOf<Loader?>(period), updated)
    }

    @Test
    fun anUnpreparedWrapperStopsTheBuild() {
        // A wrapper without track groups fails assertPrepared, so the build throws before
        // onPrepared is called.
        val period = SegmentedPeriod(listOf(SampleWrapper()), callback)
        assertThrows(IllegalStateException::class.java) { MultiAdapter(period).finishBuild() }
        assertEquals(emptyList<SegmentedPeriod>(), prepared)
    }
}

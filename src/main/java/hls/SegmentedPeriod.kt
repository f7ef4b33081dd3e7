package hls

import source.GroupArray
import source.Loader
import source.LoaderCallback

/** A period of sample wrappers; trackGroups is set once all of them are prepared. */
class SegmentedPeriod(val wrappers: List<SampleWrapper>, val callback: Callback) : Loader {
    var pendingPrepareCount = wrappers.size
    var trackGroups: GroupArray? = null

    interface Callback : LoaderCallback {
        fun onPrepared(period: SegmentedPeriod)
    }
}

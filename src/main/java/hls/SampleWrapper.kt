package hls

import source.GroupArray
import source.Loader

class SampleWrapper : Loader {
    lateinit var trackGroups: GroupArray

    /** Throws IllegalStateException until the wrapper has its track groups. */
    fun assertPrepared() {
        check(::trackGroups.isInitialized)
    }
}

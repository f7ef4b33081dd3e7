package subtitles

/** Cues that change at event times. */
interface TimedCues {
    fun getNextEventTimeIndex(timeUs: Long): Int

    fun getEventTime(index: Int): Long

    fun getItems(index: Long): List<*>

    fun getVersion(): Int
}

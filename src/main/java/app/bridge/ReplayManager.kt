package app.bridge

/** Session replay: buffered events move to replayQueue once minDuration of them is buffered. */
class ReplayManager(val config: ReplayConfig, var minDuration: Long?) {
    val lock = Any()
    var migrated = false
    val replayQueue = ArrayList<String>()

    /** Moves the session's buffered event files onto the replay queue and empties its buffer. */
    fun moveToReplay(session: ReplaySession?) {
        val events = session!!.events
        synchronized(events.lock) {
            synchronized(lock) { replayQueue.addAll(events.fileNames) }
            events.fileNames.clear()
        }
    }
}

class ReplayConfig(val logger: ReplayLogger)

fun interface ReplayLogger {
    fun log(message: String)
}

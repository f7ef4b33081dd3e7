package app.bridge

/** A session of session replay, with the event files it has buffered. */
class ReplaySession {
    val events = EventBuffer()
}

/** Buffered event files, named <uuid>.event, oldest first. */
class EventBuffer {
    val lock = Any()
    val fileNames = ArrayList<String>()

    fun count(): Int = synchronized(lock) { fileNames.size }
}

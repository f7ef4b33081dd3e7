package stream

import java.io.OutputStream

/** Writes bytes taken off a SegmentBuffer to stream as they come. */
class StreamOutput(private val stream: OutputStream, deadline: Deadline) {
    fun write(source: SegmentBuffer, byteCount: Long) {
        source.take(byteCount) { data, offset, count -> stream.write(data, offset, count) }
    }
}

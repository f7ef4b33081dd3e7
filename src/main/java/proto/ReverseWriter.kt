package proto

import stream.Segment
import stream.SegmentBuffer

/**
 * Writes back to front: in array, bytes before limit are free and bytes from limit to the end are
 * written. What is emitted goes to the front of tail, so tail holds everything in order.
 */
class ReverseWriter {
    var array = ByteArray(0)
    var limit = 0
    val tail = SegmentBuffer()

    /** Makes room for n bytes, emitting what is written when fewer are free. */
    fun require(n: Int) {
        if (limit >= n) return
        emitSegment()
        array = ByteArray(maxOf(n, Segment.SIZE))
        limit = array.size
    }

    /** Moves the written bytes to the front of tail and leaves none written. */
    fun emitSegment() {
        if (limit < array.size) {
            tail.prepend(Segment(array, limit, array.size, false))
        }
        array = ByteArray(0)
        limit = 0
    }
}

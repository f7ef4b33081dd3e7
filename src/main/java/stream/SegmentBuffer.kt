package stream

/** One piece of a SegmentBuffer: its bytes are data[pos until limit]. */
class Segment(val data: ByteArray, var pos: Int, var limit: Int, val owner: Boolean) {
    var prev: Segment? = null
    var next: Segment? = null

    companion object {
        const val SIZE = 8192
    }
}

/** Bytes held in a circular, doubly linked list of segments of up to Segment.SIZE bytes. */
class SegmentBuffer {
    var head: Segment? = null
    var size = 0L

    /** Appends count bytes of source from offset, filling the last segment this buffer owns first. */
    fun write(source: ByteArray, offset: Int, count: Int) {
        var from = offset
        while (from < offset + count) {
            val last = head?.prev
            val segment = if (last != null && last.owner && last.limit < Segment.SIZE) {
                last
            } else {
                Segment(ByteArray(Segment.SIZE), 0, 0, true).also { link(it) }
            }
            val n = minOf(offset + count - from, Segment.SIZE - segment.limit)
            source.copyInto(segment.data, segment.limit, from, from + n)
            segment.limit += n
            size += n
            from += n
        }
    }

    /** Puts the bytes of segment ahead of all others. */
    fun prepend(segment: Segment) {
        link(segment)
        head = segment
        size += segment.limit - segment.pos
    }

    /** Takes up to byteCount bytes off the front, handing each run to consume in order; returns how many. */
    fun take(byteCount: Long, consume: (ByteArray, Int, Int) -> Unit): Long {
        val taken = minOf(byteCount, size)
        var left = taken
        while (left > 0L) {
            val segment = head!!
            val n = minOf(left, (segment.limit - segment.pos).toLong()).toInt()
            consume(segment.data, segment.pos, n)
            segment.pos += n
            size -= n
            left -= n
            if (segment.pos == segment.limit) {
                val next = segment.next!!
                if (next === segment) {
                    head = null
                } else {
                    segment.prev!!.next = next
                    next.prev = segment.prev
                    head = next
                }
            }
        }
        return taken
    }

    /** Moves up to byteCount bytes from the front of this buffer to the end of sink; -1 when this is empty. */
    fun read(sink: SegmentBuffer, byteCount: Long): Long {
        if (size == 0L) return -1L
        return take(byteCount) { data, offset, count -> sink.write(data, offset, count) }
    }

    /** Adds segment at the end of the ring. */
    private fun link(segment: Segment) {
        val first = head
        if (first == null) {
            segment.prev = segment
            segment.next = segment
            head = segment
        } else {
            val last = first.prev!!
            segment.prev = last
            segment.next = first
            last.next = segment
            first.prev = segment
        }
    }
}

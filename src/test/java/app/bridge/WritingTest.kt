/*
 * Tests MultiAdapter's byte writing. One part writes protobuf tags, varints and raw bytes onto a
 * DataOutput. The other writes framed messages as a varint prefix followed by the body.
 */
package app.bridge

import framing.FramedMessage
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import proto.WireType
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

class WritingTest {
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    @Test
    fun protobufWritingEncodesTagsVarintsAndBytes() {
        val out = ByteArrayOutputStream()
        val adapter = MultiAdapter(DataOutputStream(out))
        // Field 1 with wire type 2 gives the tag (1 shl 3) or 2, which is 0x0A.
        adapter.writeTag(1, WireType.LENGTH_DELIMITED)
        // 300 is binary 10_0101100: its low seven bits, 0x2C, with the continue bit give 0xAC,
        // followed by 0x02.
        adapter.writeVarint32(300)
        // A 32-bit -1 is written as five bytes ending in 0x0F, while writeVarint64(-1) takes ten
        // bytes ending in 0x01.
        adapter.writeVarint32(-1)
        adapter.writeVarint64(-1)
        adapter.write(bytes(7, 8))
        val expected = bytes(0x0A, 0xAC, 0x02, 0xFF, 0xFF, 0xFF, 0xFF, 0x0F) +
            ByteArray(9) { 0xFF.toByte() } + bytes(0x01, 7, 8)
        assertArrayEquals(expected, out.toByteArray())
    }

    private fun framed(adapter: MultiAdapter) = ByteArrayOutputStream().also { adapter.writeTo(it) }.toByteArray()

    @Test
    fun framedWritingPutsTheVarintPrefixBeforeTheBody() {
        // Kind 9 writes a single zero byte.
        assertArrayEquals(bytes(0), framed(MultiAdapter(9)))
        assertArrayEquals(bytes(0xAC, 0x02, 1, 2, 3), framed(MultiAdapter(FramedMessage(300, bytes(1, 2, 3)))))
        val negative = framed(MultiAdapter(FramedMessage(-1, bytes(5))))
        assertArrayEquals(ByteArray(9) { 0xFF.toByte() } + bytes(0x01, 5), negative)
        val body = ByteArray(9000) { it.toByte() }
        // A 9000-byte body, longer than Segment.SIZE, still follows its one-byte prefix whole and
        // in order.
        assertArrayEquals(bytes(1) + body, framed(MultiAdapter(FramedMessage(1, body))))
    }
}

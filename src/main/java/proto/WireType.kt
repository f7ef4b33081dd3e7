/*
 * Protobuf wire types; each value is the low three bits of a field tag.
 */
package proto

enum class WireType(val value: Int) {
    VARINT(0),
    FIXED64(1),
    LENGTH_DELIMITED(2),
    FIXED32(5)
}

package varints

object VarintMath {
    /** Bytes in the varint of value: 1 for 0 to 127, 10 for a negative value. */
    fun encodedSize(value: Long): Int {
        var size = 1
        var rest = value ushr 7
        while (rest != 0L) {
            size++
            rest = rest ushr 7
        }
        return size
    }
}

package framing

import java.io.OutputStream

/** A body and the prefix that frames it. */
class FramedMessage(var prefix: Int = 0, var body: ByteArray = ByteArray(0)) {
    fun writeBody(stream: OutputStream) {
        stream.write(body)
    }
}

/*
 * A single-method callback that receives one reply, which may be null.
 */
package support

fun interface ReplyCallback {
    fun send(reply: Any?)
}

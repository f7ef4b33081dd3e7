/*
 * Handles an accessibility message and answers it through the given reply callback.
 */
package messaging

import support.ReplyCallback

interface MessageHandler {
    fun handleAccessibilityMessage(message: Any?, reply: ReplyCallback)
}

package channels

/** The accessibility channel; handler is null while none is set. */
class AccessibilityMessageChannel {
    var handler: Any? = null
}

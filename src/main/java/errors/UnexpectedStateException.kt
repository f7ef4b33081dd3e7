package errors

/** A store state that updateState doesn't know. */
class UnexpectedStateException : IllegalStateException("Unexpected store state")

package stream

/** A time limit for writing; StreamOutput writes at once, so nothing of it is read. */
class Deadline

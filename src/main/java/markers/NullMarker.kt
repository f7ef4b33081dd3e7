package markers

/** Stands for null where a value must not be null. */
enum class NullMarker {
    NULL
}

/*
 * Throws an IllegalArgumentException with no message when the given condition is false.
 */
package checks

object Checks {
    fun checkArgument(expression: Boolean) {
        if (!expression) throw IllegalArgumentException()
    }
}

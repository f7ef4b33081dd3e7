/*
 * Something whose get returns a non-null value of any type.
 */
package inject

interface ValueFactory {
    fun get(): Any
}

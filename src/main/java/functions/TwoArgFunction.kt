/*
 * A function type that takes two nullable values and returns one, which may be null.
 */
package functions

typealias TwoArgFunction = (Any?, Any?) -> Any?

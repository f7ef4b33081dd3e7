/*
 * A clock built from an id and a fixed flag, neither of which is stored.
 */
package clocks

class WallClock(id: Int, fixed: Boolean)

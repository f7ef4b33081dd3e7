/*
 * A clock built from an id, which it does not store.
 */
package timing

class UptimeClock(id: Int)

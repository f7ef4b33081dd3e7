/*
 * A read-only, indexed view over track bundles; any entry may be null.
 */
package source

import tracks.TrackBundle

class GroupArray(private val groups: Array<TrackBundle?>) {
    val length: Int
        get() = groups.size

    fun get(index: Int): TrackBundle? = groups[index]
}

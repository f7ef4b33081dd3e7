/*
 * Holds one value, possibly null, that is fixed at construction and read as instance.
 */
package inject

class InstanceHolder(val instance: Any?)

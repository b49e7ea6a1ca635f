/*
 * Holds one Int value, fixed at construction and read-only.
 */
package unnamed

class IntWrapper (val value: Int)

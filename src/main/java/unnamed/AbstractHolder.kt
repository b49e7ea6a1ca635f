/*
 * Abstract base class implementing JobParent, with no members of its own.
 */
package unnamed

abstract class AbstractHolder : JobParent {

}

/*
 * Declares a class that can only be created from inside itself.
 */
package unnamed

class EmptyCompanion private constructor()

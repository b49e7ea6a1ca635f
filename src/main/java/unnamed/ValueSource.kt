/*
 * Abstract reader of Int values, whose companion creates one shared default through
 * PlatformSupport.current.
 */
package unnamed

public abstract class ValueSource {

    public abstract fun read(): Int

    public companion object {

        public val defaultSource: ValueSource = PlatformSupport.current.createValueSource()

    }

}

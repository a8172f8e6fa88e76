/*
 * Base of lists that are built once and then read by index; builder() starts one.
 */
package unnamed;

import java.util.AbstractList;

/** A list that cannot be changed once built: AbstractList refuses add, set and remove. */
public abstract class ImmutableSequence extends AbstractList<Object> {
    public static ImmutableSequenceBuilder builder() {
        return new ImmutableSequenceBuilder();
    }
}

/*
 * Immutable record of one candidate track: a field number, its group info, its index in the group,
 * the parameters it targets and its index before reordering.
 */
package unnamed;

/** One track of a group, with its index in the group and its index before reordering. */
public final class TrackCandidate {
    public final int fieldNumber;
    public final TrackGroupInfo typeInfo;
    public final int index;
    public final SelectionParameters target;
    public final int originalIndex;

    public TrackCandidate(int fieldNumber, TrackGroupInfo typeInfo, int index, SelectionParameters target, int originalIndex) {
        this.fieldNumber = fieldNumber;
        this.typeInfo = typeInfo;
        this.index = index;
        this.target = target;
        this.originalIndex = originalIndex;
    }
}

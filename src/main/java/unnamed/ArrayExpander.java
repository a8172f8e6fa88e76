/*
 * Builds an immutable sequence with one TrackCandidate per position below typeInfo.length, all
 * sharing the field number, type info and target. As a listener event it hands target to
 * onParametersChanged.
 */
package unnamed;

public final class ArrayExpander implements ListenerEvent, TrackCandidateFactory {

    public final SelectionParameters target;

    public ArrayExpander(SelectionParameters target) {
        this.target = target;
    }

    @Override
    public ArrayImmutableSequence create(int mapFieldNumber, TrackGroupInfo typeInfo, int[] originalIndices) {
        ImmutableSequenceBuilder listBuilder = ImmutableSequence.builder();
        for (int i = 0; i < typeInfo.length; i++) {
            int fieldNumber = mapFieldNumber;
            // originalIndices needs at least typeInfo.length entries, or this read throws
            // ArrayIndexOutOfBoundsException.
            int originalIndex = originalIndices[i];
            TrackGroupInfo fieldTypeInfo = typeInfo;

            listBuilder.add(new TrackCandidate(fieldNumber, fieldTypeInfo, i, target, originalIndex));
        }
        return listBuilder.build();
    }

    @Override
    public void invoke(Object cachedArray) {
        ((SelectionListener) cachedArray).onParametersChanged(target);
    }
}

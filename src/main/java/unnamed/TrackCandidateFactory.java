/*
 * Builds an ImmutableSequence of candidates for one track group.
 */
package unnamed;

/** Makes the candidates for the tracks of one group. */
public interface TrackCandidateFactory {
    ImmutableSequence create(int mapFieldNumber, TrackGroupInfo typeInfo, int[] originalIndices);
}

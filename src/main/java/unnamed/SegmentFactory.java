/*
 * Two-argument function reference that makes a new PermitSegment from an id and the previous
 * segment, always passing 0 as the third constructor value.
 */
package unnamed;

public final class SegmentFactory extends FunctionRef implements Function2Callable {
    public static final SegmentFactory INSTANCE = new SegmentFactory(2, SemaphoreSupport.class, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    public SegmentFactory(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object index, Object previous) {
        // The id comes boxed as any Number and is read through longValue().
        long id = ((Number) index).longValue();
        PermitSegment prev = (PermitSegment) previous;
        int segmentSize = SemaphoreSupport.segmentSize;

        return new PermitSegment(id, prev, 0);
    }
}

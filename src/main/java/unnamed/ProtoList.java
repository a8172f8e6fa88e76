package unnamed;

/**
 * A repeated field of a protobuf message.
 */
public interface ProtoList {
}

package unnamed;

/**
 * Key of a field's protobuf tag properties (a {@link TagValue}).
 */
public @interface TagAnnotation {
}

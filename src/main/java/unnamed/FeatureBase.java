package unnamed;

/**
 * Marker for optional features.
 */
public interface FeatureBase {}

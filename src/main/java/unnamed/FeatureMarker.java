/*
 * Marker interface that declares nothing beyond what FeatureBase declares.
 */
package unnamed;

public interface FeatureMarker extends FeatureBase {}

/*
 * Declares the one callback through which player events reach analytics.
 */
package unnamed;

/**
 * Receives the player's events; the kind says which one.
 */
public interface AnalyticsListener {
    void onEvent(int kind);
}

/*
 * Owns one EventCollector, created with the player and never replaced.
 */
package unnamed;

/**
 * The player; its analytics collector gets every component event.
 */
public final class PlayerCore {
    public final EventCollector analyticsCollector = new EventCollector();
}

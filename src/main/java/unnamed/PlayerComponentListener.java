/*
 * Event receiver holding a mutable reference back to its PlayerCore.
 */
package unnamed;

/**
 * The player's receiver for its components' events.
 */
public final class PlayerComponentListener {
    public PlayerCore player;
}

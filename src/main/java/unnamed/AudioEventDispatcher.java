/*
 * Holds the listener that the audio events are handed to.
 */
package unnamed;

/**
 * Hands the audio renderer's events to the player; DelayedEventTask delivers each one.
 */
public final class AudioEventDispatcher {
    public PlayerComponentListener listener;
}

/*
 * A Runnable that reads the analytics collector from owner.listener.player when run. It then sends
 * one event stamped with collector.eventTime(), an integer event id and a listener object holding
 * its own index. Constructors fix only the kind and owner. The kind picks the switch case in
 * run(), and any value outside 0 to 8 goes to the default case. Nothing in run() changes the task,
 * so each run sends the same event.
 */
package unnamed;

    /**
     * Forwards one audio event to the player's event collector; {@link #kind} selects which.
     */
    public final class DelayedEventTask implements Runnable {

        // Fields
        public final int kind;
        /**
         * Supplies listener.player.analyticsCollector at run time, so the collector is looked up
         * when the task runs, not when it is built.
         */
        public final AudioEventDispatcher owner;

        // Methods
        public DelayedEventTask(AudioEventDispatcher owner, TrackFormat format, ReuseEvaluation evaluation) {
            // Kind 9 has no case of its own, so this task sends event 1009 with
            // ListenerInvocation(5) from the default branch.
            this.kind = 9;
            this.owner = owner;
        }

        public DelayedEventTask(AudioEventDispatcher owner, int sizeType, long sizeBytes, long totalBytes) {
            // Kind 1 makes run() send event 1011 with ListenerInvocation(9).
            this.kind = 1;
            this.owner = owner;
        }

        public DelayedEventTask(AudioEventDispatcher owner, long positionMs) {
            // Kind 2 makes run() send event 1010 with ListenerInvocation(10).
            this.kind = 2;
            this.owner = owner;
        }

        public DelayedEventTask(AudioEventDispatcher owner, String session_id, long is_playing_time, long time_since_boot_time) {
            // Kind 4 makes run() send event 1008 with ListenerCall(5).
            this.kind = 4;
            this.owner = owner;
        }

        public DelayedEventTask(AudioEventDispatcher owner, Object payload, int classIdentifier) {
            // The kind comes straight from the caller. Values 0 to 8 choose their case, and any
            // other value, negatives included, falls to the default.
            this.kind = classIdentifier;
            this.owner = owner;
        }

        @Override
        public final void run() {
            // Every case returns right after its one sendEvent call, so there is no fall-through.
            // The cases differ only in the event id and the listener object passed.
            switch (this.kind) {
                case 0: {
                    PlayerComponentListener scope = owner.listener;
                    String tag = PlatformUtil.TAG;
                    EventCollector collector = scope.player.analyticsCollector;
                    // Kind 0 reaches this case only through the classIdentifier constructor, as do
                    // kinds 3 and 5 to 8.
                    collector.sendEvent(collector.eventTime(), 1029, new ListenerCall(18));
                    return;
                }
                case 1: {
                    PlayerComponentListener scope = owner.listener;
                    String tag = PlatformUtil.TAG;
                    EventCollector collector = scope.player.analyticsCollector;
                    collector.sendEvent(collector.eventTime(), 1011, new ListenerInvocation(9));
                    return;
                }
                case 2: {
                    PlayerComponentListener scope = owner.listener;
                    String tag = PlatformUtil.TAG;
                    EventCollector collector = scope.player.analyticsCollector;
                    collector.sendEvent(collector.eventTime(), 1010, new ListenerInvocation(10));
                    return;
                }
                case 3: {
                    PlayerComponentListener scope = owner.listener;
                    String tag = PlatformUtil.TAG;
                    EventCollector collector = scope.player.analyticsCollector;
                    collector.sendEvent(collector.eventTime(), 1032, new IndexedAction(26));
                    return;
                }
                case 4: {
                    PlayerComponentListener scope = owner.listener;
                    String tag = PlatformUtil.TAG;
                    EventCollector collector = scope.player.analyticsCollector;
                    collector.sendEvent(collector.eventTime(), 1008, new ListenerCall(5));
                    return;
                }
                case 5: {
                    PlayerComponentListener scope = owner.listener;
                    String tag = PlatformUtil.TAG;
                    EventCollector collector = scope.player.analyticsCollector;
                    collector.sendEvent(collector.eventTime(), 1012, new ListenerInvocation(13));
                    return;
                }
                case 6: {
                    PlayerComponentListener scope = owner.listener;
                    String tag = PlatformUtil.TAG;
                    EventCollector collector = scope.player.analyticsCollector;
                    collector.sendEvent(collector.eventTime(), 1007, new ListenerCall(25));
                    return;
                }
                case 7: {
                    PlayerComponentListener scope = owner.listener;
                    String tag = PlatformUtil.TAG;
                    EventCollector collector = scope.player.analyticsCollector;
                    collector.sendEvent(collector.eventTime(), 1031, new ListenerInvocation(2));
                    return;
                }
                case 8: {
                    PlayerComponentListener scope = owner.listener;
                    String tag = PlatformUtil.TAG;
                    EventCollector collector = scope.player.analyticsCollector;
                    collector.sendEvent(collector.eventTime(), 1014, new ListenerInvocation(8));
                    return;
                }
                default: {
                    PlayerComponentListener scope = owner.listener;
                    String tag = PlatformUtil.TAG;
                    EventCollector collector = scope.player.analyticsCollector;
                    collector.sendEvent(collector.eventTime(), 1009, new ListenerInvocation(5));
                    return;
                }
            }
        }
    }

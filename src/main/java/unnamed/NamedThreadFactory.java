/*
 * Names each new thread TaskExecutor- followed by a count.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Makes numbered threads, so the pool's threads can be told apart in traces. */
public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;
    public final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable r) {
        // incrementAndGet starts at 1 and is atomic, so threads made at the same time get distinct
        // names: TaskExecutor-1, TaskExecutor-2, and so on.
        return new Thread(r, "TaskExecutor-" + count.incrementAndGet());
    }
}

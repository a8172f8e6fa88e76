/*
 * Executor that runs tasks either on a two-thread fixed pool (mode 0, from the no-argument
 * constructor) or by posting them to a LooperHandler for the given Looper (mode 1).
 */
package unnamed;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class TaskExecutor implements Executor {
    public static volatile TaskExecutor instance;
    public final int mode;
    public final Object delegate;

    public TaskExecutor() {
        mode = 0;
        ThreadFactory tf = new NamedThreadFactory(2);
        delegate = Executors.newFixedThreadPool(2, tf);
    }

    public TaskExecutor(Looper looper) {
        mode = 1;
        delegate = new LooperHandler(looper, 4);
    }

    @Override
    public void execute(Runnable r) {
        // Any mode other than 0 goes to the handler, so mode alone decides how delegate is cast.
        switch (this.mode) {
            case 0:
                ((ExecutorService) this.delegate).execute(r);
                break;
            default:
                ((LooperHandler) this.delegate).post(r);
                break;
        }
    }
}

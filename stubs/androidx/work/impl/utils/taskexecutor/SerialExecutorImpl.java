package androidx.work.impl.utils.taskexecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Stand-in for AndroidX WorkManager's SerialExecutor: runs tasks one at a time, in order, on a background thread. */
public final class SerialExecutorImpl implements Executor {
    // At most one thread; it ends after a second without work and a new one starts on demand.
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 1L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "WorkManager-serial");
                thread.setDaemon(true);
                return thread;
            });

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}

package androidx.work;

import android.content.Context;

/** Stand-in for AndroidX WorkManager's Worker: a job that WorkManagerImpl creates and runs off the main thread. */
public abstract class Worker {
    private final Context applicationContext;

    public Worker(Context context, WorkerParameters params) {
        Context app = context.getApplicationContext();
        this.applicationContext = app != null ? app : context;
    }

    public final Context getApplicationContext() {
        return applicationContext;
    }

    public abstract Result doWork();

    /** Stand-in for ListenableWorker.Result: the outcome of doWork (always success here). */
    public static final class Result {
        private Result() {
        }

        public static Result success() {
            return new Result();
        }
    }
}

package androidx.work;

import android.content.Context;

import workapi.WorkResult;

/** Stand-in for AndroidX WorkManager's Worker: a job that WorkManagerImpl creates and runs off the main thread. */
public abstract class Worker {
    /** The application context. */
    public final Context a;

    public Worker(Context context, WorkerParameters params) {
        Context app = context.getApplicationContext();
        this.a = app != null ? app : context;
    }

    public abstract WorkResult doWork();
}

package androidx.work;

import androidx.work.impl.model.WorkSpec;

/** Stand-in for AndroidX WorkManager's PeriodicWorkRequest: a request that runs again every interval. */
public final class PeriodicWorkRequest extends WorkRequest {
    PeriodicWorkRequest(Class<? extends Worker> workerClass, WorkSpec workSpec) {
        super(workerClass, workSpec);
    }
}

package workapi;

import androidx.work.Worker;

import workspec.WorkSpecBuilder;

/** Stand-in for AndroidX WorkManager's PeriodicWorkRequest: a request that runs again every interval. */
public final class PeriodicWorkRequest extends WorkRequest {
    PeriodicWorkRequest(Class<? extends Worker> workerClass, WorkSpecBuilder workSpec) {
        super(workerClass, workSpec);
    }
}

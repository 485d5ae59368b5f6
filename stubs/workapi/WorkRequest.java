package workapi;

import androidx.work.Worker;

import workspec.WorkSpecBuilder;

/** Stand-in for AndroidX WorkManager's WorkRequest: a one-time request for a worker class. */
public class WorkRequest {
    public final Class<? extends Worker> workerClass;
    public final WorkSpecBuilder workSpec;

    WorkRequest(Class<? extends Worker> workerClass, WorkSpecBuilder workSpec) {
        this.workerClass = workerClass;
        this.workSpec = workSpec;
    }
}

package androidx.work;

import androidx.work.impl.model.WorkSpec;

/** Stand-in for AndroidX WorkManager's WorkRequest: a one-time request for a worker class. */
public class WorkRequest {
    public final Class<? extends Worker> workerClass;
    public final WorkSpec workSpec;

    WorkRequest(Class<? extends Worker> workerClass, WorkSpec workSpec) {
        this.workerClass = workerClass;
        this.workSpec = workSpec;
    }
}

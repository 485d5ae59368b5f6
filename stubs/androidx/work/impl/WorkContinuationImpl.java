package androidx.work.impl;

import java.util.ArrayList;
import java.util.List;

import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkRequest;

/** Stand-in for AndroidX WorkManager's WorkContinuationImpl: enqueues requests under one unique name. */
public final class WorkContinuationImpl {
    private final WorkManagerImpl workManager;
    private final String uniqueName;
    private final ExistingWorkPolicy policy;
    private final List<WorkRequest> requests;

    // The int argument is accepted for the callers' sake and not used.
    public WorkContinuationImpl(WorkManagerImpl workManager, String uniqueName, ExistingWorkPolicy policy,
            List<? extends WorkRequest> requests, int unused) {
        this.workManager = workManager;
        this.uniqueName = uniqueName;
        this.policy = policy;
        this.requests = new ArrayList<>(requests);
    }

    /** Hands the requests to the serial executor; REPLACE drops pending work of the name first. */
    public void enqueue() {
        boolean replace = policy == ExistingWorkPolicy.REPLACE;
        workManager.taskExecutor.serialExecutor.execute(
                () -> workManager.enqueueUniqueWork(uniqueName, requests, replace));
    }
}

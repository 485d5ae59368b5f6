package androidx.work.impl;

import java.util.Collections;

import androidx.work.PeriodicWorkRequest;

/** Stand-in for AndroidX WorkManager's unique periodic enqueue: keeps an existing schedule of the name, else adds one. */
public final class EnqueuePeriodicRunnable implements Runnable {
    private final WorkManagerImpl workManager;
    private final PeriodicWorkRequest request;
    private final String uniqueName;

    public EnqueuePeriodicRunnable(WorkManagerImpl workManager, int policy, PeriodicWorkRequest request, String uniqueName) {
        this.workManager = workManager;
        this.request = request;
        this.uniqueName = uniqueName;
    }

    @Override
    public void run() {
        workManager.enqueueUniqueWork(uniqueName, Collections.singletonList(request), false);
    }
}

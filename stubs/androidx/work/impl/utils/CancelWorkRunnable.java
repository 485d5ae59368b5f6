package androidx.work.impl.utils;

import androidx.work.impl.WorkManagerImpl;

/** Stand-in for AndroidX WorkManager's CancelWorkRunnable: cancels the pending work of one unique name. */
public final class CancelWorkRunnable implements Runnable {
    private final WorkManagerImpl workManager;
    private final String uniqueName;

    public CancelWorkRunnable(WorkManagerImpl workManager, int kind, String uniqueName) {
        this.workManager = workManager;
        this.uniqueName = uniqueName;
    }

    @Override
    public void run() {
        workManager.cancelUniqueWork(uniqueName);
    }
}

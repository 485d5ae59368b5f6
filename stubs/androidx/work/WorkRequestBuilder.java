package androidx.work;

import java.util.LinkedHashSet;
import java.util.Set;

import androidx.work.impl.model.WorkSpec;

/** Stand-in for AndroidX WorkManager's WorkRequest.Builder: kind 0 builds a one-time request, kind 1 a periodic one. */
public final class WorkRequestBuilder {
    public final WorkSpec workSpec = new WorkSpec();
    public final Set<String> tags = new LinkedHashSet<>();
    private final int kind;
    private final Class<? extends Worker> workerClass;

    public WorkRequestBuilder(int kind, Class<? extends Worker> workerClass) {
        this.kind = kind;
        this.workerClass = workerClass;
    }

    public WorkRequest build() {
        if (kind == 0) {
            return new WorkRequest(workerClass, workSpec);
        }
        return new PeriodicWorkRequest(workerClass, workSpec);
    }
}

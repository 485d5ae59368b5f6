package androidx.work;

import androidx.work.impl.utils.taskexecutor.SerialExecutorImpl;

/** Stand-in for AndroidX WorkManager's operation launcher: runs an operation on the serial executor, traced. */
public final class OperationKt {
    private OperationKt() {
    }

    public static void launchOperation(Tracer tracer, String label, SerialExecutorImpl executor, Runnable operation) {
        executor.execute(() -> {
            tracer.beginSection(label);
            try {
                operation.run();
            } finally {
                tracer.endSection();
            }
        });
    }
}
